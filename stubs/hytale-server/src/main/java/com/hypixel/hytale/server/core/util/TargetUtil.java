// Stand-in for the Hytale server API (not the real server): what a player looks at (set by the console's look), when it is within the given distance.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TargetUtil {
    /** Per looking entity: a Vector3i block position or an entity Ref. */
    private static final Map<Ref<EntityStore>, Object> TARGETS = new ConcurrentHashMap<>();

    private TargetUtil() {
    }

    /** The entity now looks at a block position or an entity ref; null looks at nothing. */
    public static void look(Ref<EntityStore> ref, Object target) {
        if (target == null) {
            TARGETS.remove(ref);
        } else {
            TARGETS.put(ref, target);
        }
    }

    public static Vector3i getTargetBlock(Ref<EntityStore> ref, double maxDistance, ComponentAccessor<EntityStore> accessor) {
        TransformComponent transform = accessor.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null || !(TARGETS.get(ref) instanceof Vector3i block)) {
            return null;
        }
        World world = ref.getStore().getExternalData().getWorld();
        boolean solid = world.getChunkForBlock(block.x, block.z).getBlock(block.x, block.y, block.z) != 0;
        return solid && transform.getPosition().distanceTo(block.x, block.y, block.z) <= maxDistance ? block : null;
    }

    @SuppressWarnings("unchecked")
    public static Ref<EntityStore> getTargetEntity(Ref<EntityStore> ref, float radius, ComponentAccessor<EntityStore> accessor) {
        TransformComponent transform = accessor.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null || !(TARGETS.get(ref) instanceof Ref<?> target) || !target.isValid()) {
            return null;
        }
        TransformComponent other = accessor.getComponent((Ref<EntityStore>) target, TransformComponent.getComponentType());
        if (other == null) {
            return null;
        }
        Vector3d at = other.getPosition();
        return transform.getPosition().distanceTo(at.x, at.y, at.z) <= radius ? (Ref<EntityStore>) target : null;
    }
}
