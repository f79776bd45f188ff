// Stand-in for the Hytale server API (not the real server): the id by which clients know an entity.
package com.hypixel.hytale.server.core.modules.entity.tracker;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class NetworkId {
    private static final ComponentType<EntityStore, NetworkId> TYPE = new ComponentType<>();
    private final int id;

    public NetworkId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static ComponentType<EntityStore, NetworkId> getComponentType() {
        return TYPE;
    }
}
