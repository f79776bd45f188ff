/*
 * Finds the entity and block a player is looking at and shows details about each on a LookHud.
 * update runs the entity pass and then the block pass. Each pass stores values on the hud through
 * its setters and records the matching element properties in one UICommandBuilder, which is handed
 * to hud.update at the end. A block's owner comes from the namespace of its item or block id, or
 * else from a shared, lazily built map of block key to asset pack origin. That owner chooses the
 * vanilla or modded label and the MOD tag. A disabled pass or a missing target blanks its fields.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.common.plugin.PluginManifest;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemCategory;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.DisplayNameComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HiddenFromAdventurePlayers;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Pure server-side logic for resolving look target (entity/block) and pushing updates
 * into {@link LookHud}.
 */
public final class LookHudUpdater {

    /**
     * Guards the first build of BLOCK_ID_TO_ORIGIN, so that concurrent callers build the map only
     * once.
     */
    private static final Object ORIGIN_LOCK = new Object();
    /**
     * Maps a lowercased block key to its pack origin. It stays null until the first lookup and is
     * then kept for the life of the class. Being volatile, a thread that sees the field set also
     * sees the fully built map.
     */
    private static volatile Map<String, String> BLOCK_ID_TO_ORIGIN;

    private LookHudUpdater() {
    }

    /**
     * Picks an owner string for a block. First choice is the namespace before the first colon of
     * the item id, or of the block key if there is no item id; "mymod:stone" gives "mymod", and
     * "core" and "hytale" map to "Hytale:Hytale". Next comes the pack origin. The result is empty
     * when neither gives anything.
     */
    @Nonnull
    private static String resolveBlockOwnerFull(@Nonnull String blockKey, String itemId) {
        // Prefer namespace from item id (e.g. "hytale:grass")
        String idForOrigin = (itemId != null && !itemId.isEmpty()) ? itemId : blockKey;
        // A colon at index 0 (":stone") or no colon at all skips the namespace and falls through
        // to the pack lookup.
        if (idForOrigin != null) {
            int colon = idForOrigin.indexOf(':');
            if (colon > 0) {
                String ns = idForOrigin.substring(0, colon);
                // Normalize core and hytale -> Hytale:Hytale
                if (ns.equalsIgnoreCase("core") || ns.equalsIgnoreCase("hytale")) {
                    return "Hytale:Hytale";
                }
                return ns;
            }
        }

        // Fallback: pack/plugin origin from the asset pack mapping
        String fromPack = getOriginFromPackMap(blockKey);
        if (fromPack != null && !fromPack.isEmpty()) {
            return fromPack;
        }

        return "";
    }

    /**
     * Only the exact text Hytale:Hytale counts as vanilla, ignoring case. An empty owner or any
     * other bare namespace does not.
     */
    private static boolean isVanillaOwner(String ownerFull) {
        return ownerFull != null && ownerFull.equalsIgnoreCase("Hytale:Hytale");
    }

    /**
     * Looks up the pack origin for a block key, or returns null when no pack lists it. The check,
     * lock and recheck pattern takes the lock only while the map is still missing, and the recheck
     * stops a second thread from rebuilding it.
     */
    private static String getOriginFromPackMap(@Nonnull String blockKey) {
        Map<String, String> map = BLOCK_ID_TO_ORIGIN;
        if (map == null) {
            synchronized (ORIGIN_LOCK) {
                map = BLOCK_ID_TO_ORIGIN;
                if (map == null) {
                    map = buildBlockOriginMap();
                    BLOCK_ID_TO_ORIGIN = map;
                }
            }
        }
        // Keys were lowercased when stored, so "MyMod_Stone" and "mymod_stone" find the same
        // entry.
        return map.get(blockKey.toLowerCase(Locale.ROOT));
    }

    @Nonnull
    private static Map<String, String> buildBlockOriginMap() {
        // Walks the asset packs in the order AssetModule returns them and labels every block key
        // of each pack with one origin string. With manifest group "MyGroup" and name "MyPack" the
        // origin is "MyGroup:MyPack". With only a name it is "MyPack". Without either it is the
        // pack's own name.
        Map<String, String> out = new HashMap<>();

        // A failure part way through returns a partial map, and getOriginFromPackMap caches that
        // partial map for good.
        try {
            BlockTypeAssetMap<String, BlockType> assetMap = BlockType.getAssetMap();
            for (AssetPack pack : AssetModule.get().getAssetPacks()) {
                if (pack == null) continue;

                // A pack that registers no block keys gives null here and adds nothing.
                Set<String> keys = assetMap.getKeysForPack(pack.getName());
                if (keys == null) continue;

                // Prefer a "Group:Name"-like origin from the manifest if available,
                // otherwise fall back to the pack name.
                String origin = null;
                try {
                    PluginManifest manifest = pack.getManifest();
                    if (manifest != null) {
                        String group = manifest.getGroup();
                        String name = manifest.getName();
                        if (group != null && !group.isEmpty() && name != null && !name.isEmpty()) {
                            origin = group + ":" + name;
                        } else if (name != null && !name.isEmpty()) {
                            origin = name;
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Also covers a manifest read that threw, because origin is still null in that
                // case.
                if (origin == null || origin.isEmpty()) {
                    origin = pack.getName();
                }

                for (String key : keys) {
                    // Skips null keys, since lowercasing one would throw and abort the remaining
                    // packs.
                    if (key == null) continue;

                    // Do not overwrite earlier packs; keep first seen as likely "owner".
                    out.putIfAbsent(key.toLowerCase(Locale.ROOT), origin);
                }
            }
        } catch (Throwable ignored) {
            // On failure, return whatever was collected so far.
        }

        return out;
    }

    /**
     * Recomputes both HUD sections for the player behind ref. blockMaxDistance goes to the block
     * raycast as given, while entityMaxDistance is clamped at zero first. Every branch writes the
     * same hud fields and builder keys, so values left over from an earlier target are overwritten
     * on each call.
     */
    public static void update(
        @Nonnull Ref<EntityStore> ref,
        @Nonnull LookHud hud,
        double blockMaxDistance,
        double entityMaxDistance
    ) {
        Store<EntityStore> store = ref.getStore();
        // The world is read only by the block pass, to fetch the chunk holding the targeted block.
        World world = store.getExternalData().getWorld();

        // Collects every property change from both passes, so the client gets them in the single
        // hud.update call at the end.
        UICommandBuilder builder = new UICommandBuilder();

        // --- Entity (target entity nameplate style) ---
        if (!hud.isEntityHudEnabled()) {
            // Entity HUD switched off: clearing the stored fields as well as the UI keeps an old
            // target from coming back if the hud is later rebuilt from its fields.
            hud.setEntityVisible(false);
            hud.setEntityName(Message.raw(""));
            hud.setEntityId(Message.raw(""));
            hud.setEntityStatus(Message.raw(""));

            builder.set("#BlocchioLookEntityHud.Visible", false);
            builder.set("#BlocchioEntityNameLabel.TextSpans", Message.raw(""));
            builder.set("#BlocchioEntityIdLabel.TextSpans", Message.raw(""));
            builder.set("#BlocchioEntityStatusLabel.TextSpans", Message.raw(""));
        } else {
            Ref<EntityStore> targetEntity = null;
            // Any exception from the lookup leaves targetEntity null, and it is then handled like
            // looking at nothing.
            try {
                // Clamp negative distances to zero.
                float radius = 8.0f;
                try {
                    // Narrowed to float for getTargetEntity. For example, 5.5 becomes 5.5f and
                    // -3.0 becomes 0.0f.
                    radius = (float) Math.max(0.0, entityMaxDistance);
                } catch (Throwable ignored) {
                }

                targetEntity = TargetUtil.getTargetEntity(ref, radius, store);
            } catch (Throwable ignored) {
                // Treat a failed lookup as no target.
            }

            // Never show self as a look-target
            if (targetEntity != null && targetEntity.equals(ref)) {
                targetEntity = null;
            }

            // Ignore entities that are hidden from adventure players
            if (targetEntity != null && targetEntity.isValid()) {
                try {
                    // The component's presence alone hides the target; none of its content is
                    // read.
                    HiddenFromAdventurePlayers hidden = store.getComponent(targetEntity, HiddenFromAdventurePlayers.getComponentType());
                    if (hidden != null) {
                        targetEntity = null;
                    }
                } catch (Throwable ignored) {
                    // If the component lookup fails, just show it.
                }
            }

            // isValid is checked again because a ref can refer to a removed entity even when it is
            // non-null.
            if (targetEntity != null && targetEntity.isValid()) {
                // Used when there is no DisplayNameComponent or it holds a null name.
                Message entityName = Message.raw("Entity");
                try {
                    DisplayNameComponent displayName = store.getComponent(targetEntity, DisplayNameComponent.getComponentType());
                    if (displayName != null && displayName.getDisplayName() != null) {
                        entityName = displayName.getDisplayName();
                    }
                } catch (Throwable ignored) {
                }

                String entityId = "";
                try {
                    NetworkId networkId = store.getComponent(targetEntity, NetworkId.getComponentType());
                    if (networkId != null) {
                        // Network id 42 gives "#42". With no NetworkId component the id text stays
                        // empty.
                        entityId = "#" + networkId.getId();
                    }
                } catch (Throwable ignored) {
                }

                String status = "Entity";
                try {
                    // Only the presence of a Player component decides the status; every other
                    // entity shows "Entity".
                    Player player = store.getComponent(targetEntity, Player.getComponentType());
                    if (player != null) status = "Player";
                } catch (Throwable ignored) {
                }

                hud.setEntityVisible(true);
                hud.setEntityName(entityName);
                hud.setEntityId(Message.raw(entityId));
                hud.setEntityStatus(Message.raw(status));

                builder.set("#BlocchioLookEntityHud.Visible", true);
                builder.set("#BlocchioEntityNameLabel.TextSpans", entityName);

                // The toggles control both visibility and text. A hidden label is also given empty
                // text, so it holds no stale value.
                builder.set("#BlocchioEntityIdLabel.Visible", hud.isShowEntityId());
                builder.set("#BlocchioEntityIdLabel.TextSpans", hud.isShowEntityId() ? Message.raw(entityId) : Message.raw(""));

                builder.set("#BlocchioEntityStatusLabel.Visible", hud.isShowEntityStatus());
                builder.set("#BlocchioEntityStatusLabel.TextSpans", hud.isShowEntityStatus() ? Message.raw(status) : Message.raw(""));
            } else {
                hud.setEntityVisible(false);
                hud.setEntityName(Message.raw(""));
                hud.setEntityId(Message.raw(""));
                hud.setEntityStatus(Message.raw(""));

                builder.set("#BlocchioLookEntityHud.Visible", false);
                builder.set("#BlocchioEntityNameLabel.TextSpans", Message.raw(""));
                // With no target, label visibility still follows the toggles and only the text is
                // cleared, so the builder writes the same keys as in the target branch.
                builder.set("#BlocchioEntityIdLabel.Visible", hud.isShowEntityId());
                builder.set("#BlocchioEntityIdLabel.TextSpans", Message.raw(""));
                builder.set("#BlocchioEntityStatusLabel.Visible", hud.isShowEntityStatus());
                builder.set("#BlocchioEntityStatusLabel.TextSpans", Message.raw(""));
            }
        }

        // --- Block ---
        if (!hud.isBlockHudEnabled()) {
            // Block HUD switched off: every block field is blanked, including the item id, and the
            // whole block group is hidden.
            hud.setName(Message.raw(""));
            hud.setBlockVisible(false);
            hud.setItemIconVisible(false);
            hud.setItemId("");
            hud.setBlockId(Message.raw(""));
            hud.setMetaVisible(false);
            hud.setBlockState(Message.raw(""));
            hud.setBlockOrigin(Message.raw(""));
            hud.setBlockCategory(Message.raw(""));
            hud.setModTagVisible(false);
            hud.setModTagText(Message.raw(""));

            builder.set("#BlocchioLookBlockHud.Visible", false);
            builder.set("#BlocchioItemIcon.Visible", false);
            builder.set("#BlocchioMetaCol.Visible", false);
            builder.set("#BlocchioStateLabel.TextSpans", Message.raw(""));
            builder.set("#BlocchioOriginLabel.Visible", hud.isShowBlockOrigin());
            builder.set("#BlocchioOriginLabel.TextSpans", Message.raw(""));
            builder.set("#BlocchioCategoryLabel.Visible", hud.isShowBlockCategory());
            builder.set("#BlocchioCategoryLabel.TextSpans", Message.raw(""));
            builder.set("#BlocchioModTagRow.Visible", false);
            builder.set("#BlocchioModFullLabel.TextSpans", Message.raw(""));
            builder.set("#BlocchioIdLabel.Visible", hud.isShowBlockId());
            builder.set("#BlocchioIdLabel.TextSpans", Message.raw(""));
            builder.set("#BlocchioNameLabel.TextSpans", Message.raw(""));
        } else {
            // A null result means no block was hit within blockMaxDistance, and the section is
            // blanked.
            Vector3i target = TargetUtil.getTargetBlock(ref, blockMaxDistance, store);
            if (target == null) {
                hud.setName(Message.raw(""));
                hud.setBlockVisible(false);
                hud.setItemIconVisible(false);
                hud.setBlockId(Message.raw(""));
                hud.setMetaVisible(false);
                hud.setBlockState(Message.raw(""));
                hud.setBlockOrigin(Message.raw(""));
                hud.setBlockCategory(Message.raw(""));
                hud.setModTagVisible(false);
                hud.setModTagText(Message.raw(""));

                builder.set("#BlocchioLookBlockHud.Visible", false);
                builder.set("#BlocchioItemIcon.Visible", false);
                builder.set("#BlocchioIdLabel.Visible", hud.isShowBlockId());
                builder.set("#BlocchioIdLabel.TextSpans", Message.raw(""));
                builder.set("#BlocchioMetaCol.Visible", false);
                builder.set("#BlocchioStateLabel.Visible", false);
                builder.set("#BlocchioStateLabel.TextSpans", Message.raw(""));
                builder.set("#BlocchioOriginLabel.Visible", hud.isShowBlockOrigin());
                builder.set("#BlocchioOriginLabel.TextSpans", Message.raw(""));
                builder.set("#BlocchioCategoryLabel.Visible", hud.isShowBlockCategory());
                builder.set("#BlocchioCategoryLabel.TextSpans", Message.raw(""));
                builder.set("#BlocchioModTagRow.Visible", false);
                builder.set("#BlocchioModFullLabel.TextSpans", Message.raw(""));
                builder.set("#BlocchioNameLabel.TextSpans", Message.raw(""));
            } else {
                // The chunk is found from x and z alone, through ChunkUtil.indexChunkFromBlock,
                // and the block id is then read at the full x, y, z.
                int blockId = world.getNonTickingChunk(ChunkUtil.indexChunkFromBlock(target.x, target.z))
                    .getBlock(target.x, target.y, target.z);

                // An id with no registered BlockType gives the placeholder key "<null>", no item,
                // no icon and no category.
                BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
                String blockKey = blockType != null ? blockType.getId() : "<null>";
                Item item = (blockType != null) ? blockType.getItem() : null;
                String itemId = (item != null) ? item.getId() : null;
                // The item's translation key gives a localized name. A block without an item shows
                // its raw key.
                Message name = (item != null)
                    ? Message.translation(item.getTranslationKey())
                    : Message.raw(blockKey);

                hud.setName(name);
                hud.setBlockVisible(true);

                builder.set("#BlocchioLookBlockHud.Visible", true);

                // The icon needs a non-empty item id. Otherwise it is hidden, and the hud's stored
                // item id is left unchanged.
                if (itemId != null && !itemId.isEmpty()) {
                    hud.setItemId(itemId);
                    hud.setItemIconVisible(true);

                    builder.set("#BlocchioItemIcon.Visible", true);
                    builder.set("#BlocchioItemIcon.ItemId", itemId);
                } else {
                    hud.setItemIconVisible(false);
                    builder.set("#BlocchioItemIcon.Visible", false);
                }

                String shortBlockKey = blockKey;
                // Caps the label at 32 characters. A 40-character key keeps its first 29
                // characters plus "...", which is 32 in all, while a key of exactly 32 is shown
                // whole.
                if (shortBlockKey != null && shortBlockKey.length() > 32) {
                    shortBlockKey = shortBlockKey.substring(0, 29) + "...";
                }
                Message idMsg = Message.raw(shortBlockKey);

                hud.setBlockId(idMsg);
                builder.set("#BlocchioIdLabel.Visible", hud.isShowBlockId());
                builder.set("#BlocchioIdLabel.TextSpans", hud.isShowBlockId() ? idMsg : Message.raw(""));

                // Takes the first category that is not null or empty. For ["", "Blocks.Rocks"]
                // that is "Blocks.Rocks".
                String categoryId = null;
                try {
                    String[] categories = (item != null) ? item.getCategories() : null;
                    if (categories != null) {
                        for (String c : categories) {
                            if (c != null && !c.isEmpty()) {
                                categoryId = c;
                                break;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                if (categoryId != null && !categoryId.isEmpty()) {
                    // The category asset's name is used when it is non-empty; otherwise the raw
                    // category id is shown.
                    String categoryName = categoryId;
                    try {
                        ItemCategory category = ItemCategory.getAssetMap().getAsset(categoryId);
                        if (category != null && category.getName() != null && !category.getName().isEmpty()) {
                            categoryName = category.getName();
                        }
                    } catch (Throwable ignored) {
                    }

                    Message categoryMsg;
                    if (categoryName.contains(".")) {
                        String shortCategory = categoryName;
                        // Keep only last segment after a dot: "items.Items.Tools" -> "Tools"
                        int lastDot = shortCategory.lastIndexOf('.');
                        // A trailing dot fails this check and the name is kept whole, so
                        // "items.Tools." stays as it is instead of becoming an empty label.
                        if (lastDot >= 0 && lastDot + 1 < shortCategory.length()) {
                            shortCategory = shortCategory.substring(lastDot + 1);
                        }
                        categoryMsg = Message.raw(shortCategory);
                    } else {
                        categoryMsg = Message.raw(categoryName);
                    }

                    hud.setMetaVisible(true);
                    hud.setBlockCategory(categoryMsg);

                    builder.set("#BlocchioMetaCol.Visible", true);
                    // The state label is hidden and cleared in both category branches; only the
                    // category is shown in the meta column.
                    builder.set("#BlocchioStateLabel.Visible", false);
                    builder.set("#BlocchioStateLabel.TextSpans", Message.raw(""));

                    builder.set("#BlocchioCategoryLabel.Visible", hud.isShowBlockCategory());
                    builder.set("#BlocchioCategoryLabel.TextSpans", hud.isShowBlockCategory() ? categoryMsg : Message.raw(""));
                } else {
                    hud.setMetaVisible(false);
                    hud.setBlockState(Message.raw(""));
                    hud.setBlockCategory(Message.raw(""));

                    builder.set("#BlocchioMetaCol.Visible", false);
                    builder.set("#BlocchioStateLabel.Visible", false);
                    builder.set("#BlocchioStateLabel.TextSpans", Message.raw(""));
                    builder.set("#BlocchioCategoryLabel.Visible", hud.isShowBlockCategory());
                    builder.set("#BlocchioCategoryLabel.TextSpans", Message.raw(""));
                }

                // Always populate the origin indicator.
                String ownerFull = resolveBlockOwnerFull(blockKey, itemId);
                boolean vanilla = isVanillaOwner(ownerFull);
                Message originMsg = Message.raw(vanilla ? "vanilla" : "modded");

                hud.setBlockOrigin(originMsg);
                builder.set("#BlocchioOriginLabel.Visible", hud.isShowBlockOrigin());
                builder.set("#BlocchioOriginLabel.TextSpans", hud.isShowBlockOrigin() ? originMsg : Message.raw(""));

                // MOD tag: show only for non-vanilla owners.
                if (hud.isShowModTag() && !vanilla && ownerFull != null && !ownerFull.isEmpty()) {
                    String modDisplay = ownerFull;
                    try {
                        int colon = modDisplay.indexOf(':');
                        // Drops everything up to the first colon: "MyGroup:MyPack" shows "MOD:
                        // MyPack", "mymod" shows "MOD: mymod", and "MyPack:" keeps its trailing
                        // colon because nothing follows it.
                        if (colon >= 0 && colon + 1 < modDisplay.length()) {
                            modDisplay = modDisplay.substring(colon + 1);
                        }
                    } catch (Throwable ignored) {
                    }

                    Message modMsg = Message.raw("MOD: " + modDisplay);
                    hud.setModTagVisible(true);
                    hud.setModTagText(modMsg);

                    builder.set("#BlocchioModTagRow.Visible", true);
                    builder.set("#BlocchioModFullLabel.TextSpans", modMsg);
                } else {
                    hud.setModTagVisible(false);
                    hud.setModTagText(Message.raw(""));

                    builder.set("#BlocchioModTagRow.Visible", false);
                    builder.set("#BlocchioModFullLabel.TextSpans", Message.raw(""));
                }

                // The name label gets its value only when a block was found; the other branches
                // send empty text for it.
                builder.set("#BlocchioNameLabel.TextSpans", name);
            }
        }

        // Sends the builder with every collected change; by this point the hud's fields already
        // hold the same values.
        hud.update(false, builder);
    }
}
