// Stand-in for the Hytale server API (not the real server): a 32x32 column of blocks: block type ids and block states, addressed by world coordinates.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.server.core.universe.world.meta.BlockState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorldChunk {
    private final Map<Long, Integer> blocks = new ConcurrentHashMap<>();
    private final Map<Long, BlockState> states = new ConcurrentHashMap<>();

    private static long key(int x, int y, int z) {
        return ((long) y << 10) | ((z & 31) << 5) | (x & 31);
    }

    /** The block type id at the position; 0 is empty. */
    public int getBlock(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), 0);
    }

    public BlockState getState(int x, int y, int z) {
        return states.get(key(x, y, z));
    }

    public void setBlock(int x, int y, int z, int blockId, BlockState state) {
        blocks.put(key(x, y, z), blockId);
        if (state == null) {
            states.remove(key(x, y, z));
        } else {
            states.put(key(x, y, z), state);
        }
    }
}
