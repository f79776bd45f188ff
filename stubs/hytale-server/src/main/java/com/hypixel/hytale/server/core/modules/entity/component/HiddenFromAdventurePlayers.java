// Stand-in for the Hytale server API (not the real server): marks an entity hidden from players in adventure mode.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class HiddenFromAdventurePlayers {
    private static final ComponentType<EntityStore, HiddenFromAdventurePlayers> TYPE = new ComponentType<>();

    public static ComponentType<EntityStore, HiddenFromAdventurePlayers> getComponentType() {
        return TYPE;
    }
}
