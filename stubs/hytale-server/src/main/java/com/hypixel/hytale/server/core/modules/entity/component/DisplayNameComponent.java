// Stand-in for the Hytale server API (not the real server): the name shown over an entity.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DisplayNameComponent {
    private static final ComponentType<EntityStore, DisplayNameComponent> TYPE = new ComponentType<>();
    private final Message displayName;

    public DisplayNameComponent(Message displayName) {
        this.displayName = displayName;
    }

    public Message getDisplayName() {
        return displayName;
    }

    public static ComponentType<EntityStore, DisplayNameComponent> getComponentType() {
        return TYPE;
    }
}
