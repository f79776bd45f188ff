// Stand-in for the Hytale server API (not the real server): a connected player: its identity, its entity, and its chat.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

public final class PlayerRef {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>();
    private final UUID uuid;
    private final String username;
    private volatile Ref<EntityStore> reference;

    public PlayerRef(UUID uuid, String username) {
        this.uuid = uuid;
        this.username = username;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    /** The player's entity, or null when it is in no world. */
    public Ref<EntityStore> getReference() {
        return reference;
    }

    public void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }

    public <T> T getComponent(ComponentType<EntityStore, T> type) {
        Ref<EntityStore> ref = reference;
        return ref == null ? null : ref.getStore().getComponent(ref, type);
    }

    /** The components of a player outside any world; null here, as a stand-in player is always in its world. */
    public Holder<EntityStore> getHolder() {
        return null;
    }

    public void sendMessage(Message message) {
        System.out.println("[to " + username + "] " + message.toPlainText());
    }
}
