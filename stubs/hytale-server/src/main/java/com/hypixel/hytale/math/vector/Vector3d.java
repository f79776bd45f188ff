// Stand-in for the Hytale server API (not the real server): a position.
package com.hypixel.hytale.math.vector;

public final class Vector3d {
    public final double x;
    public final double y;
    public final double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceTo(double ox, double oy, double oz) {
        return Math.sqrt((x - ox) * (x - ox) + (y - oy) * (y - oy) + (z - oz) * (z - oz));
    }
}
