// Stand-in for the Hytale server API (not the real server): the state a block keeps beside its type.
package com.hypixel.hytale.server.core.universe.world.meta;

public class BlockState {
}
