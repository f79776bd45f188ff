// Stand-in for the Hytale server API (not the real server): the ECS event of a player using a block.
package com.hypixel.hytale.server.core.event.events.ecs;

public class UseBlockEvent {
    /** Fired before the use takes effect. */
    public static final class Pre extends UseBlockEvent {
    }
}
