// Stand-in for the Hytale server API (not the real server): the sleep states of a player.
package com.hypixel.hytale.builtin.beds.sleep.components;

public interface PlayerSleep {
    /** Out of bed. */
    record FullyAwake() implements PlayerSleep {
    }

    /** Lying in a bed. */
    record InBed() implements PlayerSleep {
    }
}
