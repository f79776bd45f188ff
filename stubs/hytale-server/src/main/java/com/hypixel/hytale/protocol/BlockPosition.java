// Stand-in for the Hytale server API (not the real server): a block position.
package com.hypixel.hytale.protocol;

public final class BlockPosition {
    public final int x;
    public final int y;
    public final int z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
