// Stand-in for the Hytale server API (not the real server): where a plugin registers its entity store systems.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class EntityStoreRegistry {
    public void registerSystem(EntityEventSystem<EntityStore, ?> system) {
        Universe.get().getDefaultWorld().registerSystem(system);
    }
}
