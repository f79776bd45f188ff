// Stand-in for the Hytale server API (not the real server): the player component of a player's entity; a player is also a command sender.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

public final class Player implements CommandSender {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>();
    private final PlayerRef playerRef;
    private final World world;
    private final HudManager hudManager;
    private final PageManager pageManager;

    public Player(PlayerRef playerRef, World world) {
        this.playerRef = playerRef;
        this.world = world;
        this.hudManager = new HudManager(playerRef.getUsername());
        this.pageManager = new PageManager(playerRef);
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }

    public World getWorld() {
        return world;
    }

    public HudManager getHudManager() {
        return hudManager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    @Override
    public String getDisplayName() {
        return playerRef.getUsername();
    }

    @Override
    public UUID getUuid() {
        return playerRef.getUuid();
    }

    @Override
    public void sendMessage(Message message) {
        playerRef.sendMessage(message);
    }

    /** Operators have every permission; other players have none. */
    @Override
    public boolean hasPermission(String permission) {
        return Universe.get().isOperator(getUuid());
    }

    @Override
    public boolean hasPermission(String permission, boolean defaultValue) {
        return hasPermission(permission) || defaultValue;
    }
}
