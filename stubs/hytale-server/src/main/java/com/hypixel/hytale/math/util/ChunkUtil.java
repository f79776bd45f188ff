// Stand-in for the Hytale server API (not the real server): chunk index of a block column; chunks are 32 by 32 blocks.
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
    private ChunkUtil() {
    }

    public static long indexChunkFromBlock(int x, int z) {
        return ((long) (x >> 5) << 32) | ((z >> 5) & 0xFFFFFFFFL);
    }
}
