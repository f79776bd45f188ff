// Stand-in for the Hytale server API (not the real server): a block type and the item it drops as.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;

public final class BlockType {
    private final String id;
    private final Item item;

    public BlockType(String id, Item item) {
        this.id = id;
        this.item = item;
    }

    public static BlockTypeAssetMap<String, BlockType> getAssetMap() {
        return AssetModule.get().getBlockTypes();
    }

    public String getId() {
        return id;
    }

    /** Null for a block with no item, such as Empty. */
    public Item getItem() {
        return item;
    }
}
