// Stand-in for the Hytale server API (not the real server): where an entity is, and the chunk it stands in.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class TransformComponent {
    private static final ComponentType<EntityStore, TransformComponent> TYPE = new ComponentType<>();
    private final World world;
    private volatile Vector3d position;

    public TransformComponent(World world, Vector3d position) {
        this.world = world;
        this.position = position;
    }

    public Vector3d getPosition() {
        return position;
    }

    public void setPosition(Vector3d position) {
        this.position = position;
    }

    public WorldChunk getChunk() {
        return world.getChunkForBlock((int) Math.floor(position.x), (int) Math.floor(position.z));
    }

    public static ComponentType<EntityStore, TransformComponent> getComponentType() {
        return TYPE;
    }
}
