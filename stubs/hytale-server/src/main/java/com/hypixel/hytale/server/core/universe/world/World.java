// Stand-in for the Hytale server API (not the real server): a world with its own thread, entities, time and blocks in 32x32 chunks.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class World {
    private static final HytaleLogger LOGGER = HytaleLogger.get("World");
    private final String name;
    private final EntityStore entityStore = new EntityStore(this);
    private final Map<Long, WorldChunk> chunks = new ConcurrentHashMap<>();
    private final List<EntityEventSystem<EntityStore, ?>> systems = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor thread;

    public World(String name) {
        this.name = name;
        this.thread = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread t = new Thread(task, "WorldThread - " + name);
            t.setDaemon(true);
            return t;
        });
        entityStore.getStore().putResource(WorldTimeResource.getResourceType(), new WorldTimeResource());
    }

    /** Runs the task on this world's thread, after the tasks queued before it. */
    public void execute(Runnable task) {
        if (thread.isShutdown()) {
            return;
        }
        thread.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException | LinkageError e) {
                LOGGER.at(Level.SEVERE).withCause(e).log("Task failed on world %s", name);
            }
        });
    }

    /** Waits until the world thread has run every queued task, including those they queue. */
    public void drain() {
        for (int round = 0; round < 20 && !thread.isShutdown(); round++) {
            try {
                thread.submit(() -> { }).get();
            } catch (InterruptedException | ExecutionException e) {
                return;
            }
            if (thread.getQueue().isEmpty()) {
                return;
            }
        }
    }

    public void shutdown() {
        thread.shutdown();
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public Collection<PlayerRef> getPlayerRefs() {
        return Universe.get().getPlayers().stream()
                .filter(p -> p.getReference() != null && p.getReference().getStore() == entityStore.getStore()).toList();
    }

    public WorldChunk getNonTickingChunk(long index) {
        return chunks.computeIfAbsent(index, i -> new WorldChunk());
    }

    public WorldChunk getChunkForBlock(int x, int z) {
        return getNonTickingChunk(ChunkUtil.indexChunkFromBlock(x, z));
    }

    /** Every block here fills one cell, so it is its own base block. */
    public BlockPosition getBaseBlock(BlockPosition position) {
        return position;
    }

    public void registerSystem(EntityEventSystem<EntityStore, ?> system) {
        systems.add(system);
    }

    /** Fires an ECS event at an entity, to each system of that event whose query matches it. */
    @SuppressWarnings("unchecked")
    public void invoke(Ref<EntityStore> ref, Object event) {
        Store<EntityStore> store = entityStore.getStore();
        for (EntityEventSystem<EntityStore, ?> system : systems) {
            Query<EntityStore> query = system.getQuery();
            if (system.getEventType().isInstance(event) && ref.isValid() && (query == null || query.test(store, ref))) {
                ((EntityEventSystem<EntityStore, Object>) system).handle(0, new ArchetypeChunk<>(store, List.of(ref)), store, new CommandBuffer<>(store), event);
            }
        }
    }
}
