// Stand-in for the Hytale server API (not the real server): the components of an entity that is not in a store.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Holder<ECS> {
    private final Map<ComponentType<ECS, ?>, Object> components = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getComponent(ComponentType<ECS, T> type) {
        return (T) components.get(type);
    }
}
