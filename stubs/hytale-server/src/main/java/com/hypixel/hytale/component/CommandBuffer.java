// Stand-in for the Hytale server API (not the real server): the buffer a system gets beside its store; here it reads straight from the store.
package com.hypixel.hytale.component;

public final class CommandBuffer<ECS> implements ComponentAccessor<ECS> {
    private final Store<ECS> store;

    public CommandBuffer(Store<ECS> store) {
        this.store = store;
    }

    @Override
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return store.getComponent(ref, type);
    }
}
