// Stand-in for the Hytale server API (not the real server): the asset packs and the block types, items and item categories loaded from them.
package com.hypixel.hytale.server.core.asset;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.common.plugin.PluginManifest;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemCategory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public final class AssetModule {
    public static final String BASE_PACK = "Hytale";
    private static final HytaleLogger LOGGER = HytaleLogger.get("AssetModule");
    private final List<AssetPack> packs = new CopyOnWriteArrayList<>();
    private final BlockTypeAssetMap<String, BlockType> blockTypes = new BlockTypeAssetMap<>();
    private final DefaultAssetMap<String, ItemCategory> itemCategories = new DefaultAssetMap<>();

    public AssetModule() {
        packs.add(new AssetPack(BASE_PACK, new PluginManifest(BASE_PACK, BASE_PACK, null, null, true), null));
        blockTypes.register("Empty", new BlockType("Empty", null), BASE_PACK);
    }

    public static AssetModule get() {
        return HytaleServer.get().getAssetModule();
    }

    public List<AssetPack> getAssetPacks() {
        return packs;
    }

    public void registerPack(AssetPack pack) {
        packs.add(pack);
    }

    public BlockTypeAssetMap<String, BlockType> getBlockTypes() {
        return blockTypes;
    }

    public DefaultAssetMap<String, ItemCategory> getItemCategories() {
        return itemCategories;
    }

    /**
     * The id of a block type, added with its item on first use: a plain id belongs to the base
     * pack, an id "ns:Name" to none.
     */
    public synchronized int blockId(String id, String category) {
        Integer known = blockTypes.getIndex(id);
        if (known != null) {
            return known;
        }
        if (category != null) {
            itemCategories.register(category, new ItemCategory(null));
        }
        Item item = new Item(id, "items." + id + ".name", category == null ? new String[0] : new String[]{category});
        return blockTypes.register(id, new BlockType(id, item), id.contains(":") ? null : BASE_PACK);
    }

    /** A UI document from Common/UI/Custom/ of the first pack that has it; null when none does. */
    public String readUiDocument(String path) {
        for (AssetPack pack : packs) {
            try {
                String document = pack.readFile("Common/UI/Custom/" + path);
                if (document != null) {
                    return document;
                }
            } catch (IOException e) {
                LOGGER.at(Level.WARNING).log("Cannot read %s from %s: %s", path, pack.getName(), e);
            }
        }
        return null;
    }
}
