// Stand-in for the Hytale server API (not the real server): an item category.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.server.core.asset.AssetModule;

public final class ItemCategory {
    private final String name;

    public ItemCategory(String name) {
        this.name = name;
    }

    public static DefaultAssetMap<String, ItemCategory> getAssetMap() {
        return AssetModule.get().getItemCategories();
    }

    /** The display name; null when the category has none. */
    public String getName() {
        return name;
    }
}
