// Stand-in for the Hytale server API (not the real server): a world's game time.
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.LocalDateTime;
import java.time.LocalTime;

public final class WorldTimeResource {
    private static final ResourceType<EntityStore, WorldTimeResource> TYPE = new ResourceType<>();
    private volatile LocalDateTime gameDateTime = LocalDateTime.of(2026, 1, 1, 7, 0);

    public static ResourceType<EntityStore, WorldTimeResource> getResourceType() {
        return TYPE;
    }

    public LocalDateTime getGameDateTime() {
        return gameDateTime;
    }

    /** Moves the clock forward to the next time of day given; time never runs back. */
    public void setTimeOfDay(LocalTime time) {
        LocalDateTime now = gameDateTime;
        LocalDateTime next = now.toLocalDate().atTime(time);
        gameDateTime = next.isBefore(now) ? next.plusDays(1) : next;
    }
}
