// Stand-in for the Hytale server API (not the real server): where a plugin registers its event listeners.
package com.hypixel.hytale.server.core.event;

import com.hypixel.hytale.server.core.HytaleServer;

import java.util.function.Consumer;

public final class EventRegistry {
    public <E> void register(Class<E> type, Consumer<E> listener) {
        HytaleServer.get().addListener(type, listener);
    }
}
