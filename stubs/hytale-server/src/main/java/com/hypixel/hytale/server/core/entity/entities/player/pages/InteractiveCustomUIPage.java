// Stand-in for the Hytale server API (not the real server): a custom page whose client events come back as data decoded by its codec.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

public abstract class InteractiveCustomUIPage<T> {
    protected final PlayerRef playerRef;
    private final BuilderCodec<T> codec;
    volatile PageManager openIn;

    protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
        this.playerRef = playerRef;
        this.codec = codec;
    }

    public abstract void build(Ref<EntityStore> ref, UICommandBuilder commandBuilder, UIEventBuilder eventBuilder, Store<EntityStore> store);

    public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) {
    }

    /** Sends the commands and bindings to the client while this page is open. */
    public void sendUpdate(UICommandBuilder commandBuilder, UIEventBuilder eventBuilder, boolean clear) {
        PageManager manager = openIn;
        if (manager != null) {
            manager.update(this, commandBuilder, eventBuilder, clear);
        }
    }

    public void close() {
        PageManager manager = openIn;
        if (manager != null) {
            manager.close(this);
        }
    }

    void receive(Ref<EntityStore> ref, Store<EntityStore> store, Map<String, String> data) {
        handleDataEvent(ref, store, codec.decode(data));
    }
}
