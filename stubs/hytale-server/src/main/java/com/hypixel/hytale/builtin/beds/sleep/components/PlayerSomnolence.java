// Stand-in for the Hytale server API (not the real server): a player's sleep state.
package com.hypixel.hytale.builtin.beds.sleep.components;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class PlayerSomnolence {
    private static final ComponentType<EntityStore, PlayerSomnolence> TYPE = new ComponentType<>();
    private volatile PlayerSleep sleepState = new PlayerSleep.FullyAwake();

    public PlayerSleep getSleepState() {
        return sleepState;
    }

    public void setSleepState(PlayerSleep sleepState) {
        this.sleepState = sleepState;
    }

    public static ComponentType<EntityStore, PlayerSomnolence> getComponentType() {
        return TYPE;
    }
}
