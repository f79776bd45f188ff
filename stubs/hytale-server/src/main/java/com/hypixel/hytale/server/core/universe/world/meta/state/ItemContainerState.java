// Stand-in for the Hytale server API (not the real server): the state of a container block.
package com.hypixel.hytale.server.core.universe.world.meta.state;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.meta.BlockState;

public final class ItemContainerState extends BlockState {
    private final ItemContainer itemContainer;

    public ItemContainerState(ItemContainer itemContainer) {
        this.itemContainer = itemContainer;
    }

    public ItemContainer getItemContainer() {
        return itemContainer;
    }
}
