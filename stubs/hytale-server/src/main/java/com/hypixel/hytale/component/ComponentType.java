// Stand-in for the Hytale server API (not the real server): a component type; as a query it matches the entities that carry it.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

public final class ComponentType<ECS, T> implements Query<ECS> {
    @Override
    public boolean test(Store<ECS> store, Ref<ECS> ref) {
        return store.getComponent(ref, this) != null;
    }
}
