// Stand-in for the Hytale server API (not the real server): a command only a player runs; it runs on the player's world thread.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class AbstractPlayerCommand extends AbstractCommand {
    protected AbstractPlayerCommand(String name, String description) {
        super(name, description);
    }

    protected abstract void execute(CommandContext context, Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, World world);

    @Override
    protected final void execute(CommandContext context) {
        Ref<EntityStore> ref = context.sender() instanceof Player player ? player.getPlayerRef().getReference() : null;
        if (ref == null) {
            context.sendMessage(Message.raw("This command needs a player in a world."));
            return;
        }
        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> execute(context, store, ref, ((Player) context.sender()).getPlayerRef(), world));
    }
}
