package com.velritec.multitools.event;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.meta.BlockState;
import com.hypixel.hytale.server.core.universe.world.meta.state.ItemContainerState;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;
import com.velritec.multitools.util.MultitoolMigrationUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This system migrates multitools stored in an item container when a player
 * uses the targeted container block
 */
public class ContainerMigrationSystem extends EntityEventSystem<EntityStore, UseBlockEvent.Pre> {

	public ContainerMigrationSystem() {
		// Only the Pre phase of block use is handled, so a container's contents are migrated on
		// the same use that targets the block.
		super(UseBlockEvent.Pre.class);
	}

	@Override
	public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store,
			@Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull UseBlockEvent.Pre event) {
		Ref<EntityStore> entityRef = archetypeChunk.getReferenceTo(index);

		Player player = store.getComponent(entityRef, Player.getComponentType());

		TransformComponent transform = archetypeChunk.getComponent(index, TransformComponent.getComponentType());

		// Without a transform or a loaded chunk the player is not placed in the world, so the use
		// is ignored.
		if (transform == null)
			return;

		WorldChunk worldChunk = transform.getChunk();
		if (worldChunk == null)
			return;

		// Looks up to 5.0 blocks along the player's view; null means nothing is targeted, and
		// nothing is migrated.
		Vector3i targetBlock = TargetUtil.getTargetBlock(entityRef, 5.0, commandBuffer);
		if (targetBlock != null) {
			// The target is resolved to its base block before its state is read, from the chunk
			// that holds that block, which need not be the player's own.
			BlockPosition blockPos = player.getWorld().getBaseBlock(new BlockPosition(targetBlock.x, targetBlock.y, targetBlock.z));
			worldChunk = player.getWorld().getNonTickingChunk(ChunkUtil.indexChunkFromBlock(blockPos.x, blockPos.z));
			BlockState stateData = worldChunk.getState(blockPos.x, blockPos.y, blockPos.z);

			// Blocks whose state is not an item container are left untouched.
			if (stateData instanceof ItemContainerState state) {
				// Try to perform the migration
				MultitoolMigrationUtil.migrateContainer(state.getItemContainer(), "Tool_Multitool_",
						"Tool_Hatchet_Pickaxe_Multitool_");
			}
		}
	}

	@Nullable
	@Override
	public Query<EntityStore> getQuery() {
		// Limits this system to entities carrying a PlayerRef component.
		return PlayerRef.getComponentType();
	}

}
