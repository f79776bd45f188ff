// Stand-in for the Hytale server API (not the real server): a reference to an entity of a store; valid until the entity is removed.
package com.hypixel.hytale.component;

public final class Ref<ECS> {
    private final Store<ECS> store;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public boolean isValid() {
        return store.contains(this);
    }
}
