// Stand-in for the Hytale server API (not the real server): an entity store: entities with their components, and resources.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store<ECS> implements ComponentAccessor<ECS> {
    private final ECS externalData;
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Object>> entities = new ConcurrentHashMap<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new ConcurrentHashMap<>();

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Object> components = entities.get(ref);
        return components == null ? null : (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource(ResourceType<ECS, T> type) {
        return (T) resources.get(type);
    }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>(this);
        entities.put(ref, new ConcurrentHashMap<>());
        return ref;
    }

    public <T> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        entities.get(ref).put(type, component);
    }

    public void removeEntity(Ref<ECS> ref) {
        entities.remove(ref);
    }

    public <T> void putResource(ResourceType<ECS, T> type, T resource) {
        resources.put(type, resource);
    }

    boolean contains(Ref<ECS> ref) {
        return entities.containsKey(ref);
    }
}
