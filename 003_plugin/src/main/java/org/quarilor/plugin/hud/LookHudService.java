/*
 * Keeps per-player settings for a look-at HUD, stores them in a properties file, and runs a
 * repeating task per player that attaches the HUD and refreshes it. Settings live in a concurrent
 * map keyed by player UUID. The constructor loads them once, and saveSettings rewrites the whole
 * file after every change. enable cancels any earlier task, builds a LookHud from the stored
 * settings and schedules a 200 ms tick. Each tick moves onto the player's world thread, attaches
 * the HUD on first success, then passes it to LookHudUpdater with the clamped ranges. The update
 * methods store the new value, save, copy it into the live LookHud when there is one, and for
 * style changes send UI commands on the world thread once the HUD is attached.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service responsible for attaching and ticking the
 * HUD for players.
 */
public final class LookHudService {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    /**
     * Key under which the HUD is registered with MultipleHUD and later hidden from it; attach and
     * hide both pass this value, so they must agree.
     */
    private static final String HUD_IDENTIFIER = "Blocchio";
    /**
     * Public defaults as doubles; they match the 5 and 8 that PlayerHudSettings and
     * resetToDefaults assign as ints.
     */
    public static final double DEFAULT_BLOCK_RANGE = 5.0D;
    public static final double DEFAULT_ENTITY_RANGE = 8.0D;
    /**
     * Inclusive bounds enforced by clampBlockRange and clampEntityRange on load, on update, on
     * save, in snapshots and before each tick.
     */
    private static final int MIN_BLOCK_RANGE = 3;
    private static final int MAX_BLOCK_RANGE = 20;
    private static final int MIN_ENTITY_RANGE = 3;
    private static final int MAX_ENTITY_RANGE = 20;
    /**
     * Fixed delay between HUD tick runs, so a range or setting change reaches the updater within
     * about 200 ms after the previous run ends.
     */
    private static final long UPDATE_PERIOD_MS = 200L;
    /**
     * File name inside the data directory; every player's settings share this one file.
     */
    private static final String SETTINGS_FILE = "player-settings.properties";

    /**
     * Repeating tick per player; enable removes and cancels any existing entry first, so a
     * repeated enable replaces the task rather than adding a second one.
     */
    private final ConcurrentHashMap<UUID, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    /**
     * Live HUD per player, present only between an enable with the setting on and the next
     * disable; update methods use its absence to skip UI work and only persist.
     */
    private final ConcurrentHashMap<UUID, LookHud> huds = new ConcurrentHashMap<>();
    /**
     * Marks players already told that MultipleHUD is missing, so the chat warning and log line go
     * out once per enable rather than on every tick.
     */
    private final ConcurrentHashMap<UUID, Boolean> warnedMissingMultiHud = new ConcurrentHashMap<>();

    private final Path dataDirectory;
    private final Path settingsPath;
    /**
     * Serializes loadSettings and saveSettings so two saves cannot write the file at once; the
     * field writes on PlayerHudSettings happen outside this lock.
     */
    private final Object settingsLock = new Object();
    /**
     * Per-player settings and the source of truth for every other step; entries are created
     * lazily, kept for each UUID seen, and all of them are written on every save.
     */
    private final ConcurrentHashMap<UUID, PlayerHudSettings> settings = new ConcurrentHashMap<>();

    /**
     * Size choices for the HUD; each maps to the multiplier applied to the root anchor, the child
     * anchors and the font sizes.
     */
    private enum SizePreset {
        SMALL(0.9f),
        MEDIUM(1.0f),
        LARGE(1.2f);

        private final float scale;

        SizePreset(float scale) {
            this.scale = scale;
        }
    }

    /**
     * Mutable settings for one player. Fields are volatile because command handlers write them
     * while the world-thread tick and saveSettings read them. No lock covers a group of writes, so
     * a reader can see new values in some fields and old values in others.
     */
    private static final class PlayerHudSettings {
        private volatile boolean enabled;
        private volatile String position;
        private volatile SizePreset size;
        private volatile int blockRange;
        private volatile int entityRange;
        private volatile boolean blockHudEnabled;
        private volatile boolean entityHudEnabled;
        private volatile boolean showBlockId;
        private volatile boolean showEntityId;
        private volatile boolean showBlockOrigin;
        private volatile boolean showBlockCategory;
        private volatile boolean showEntityStatus;
        private volatile String nameColor;
        private volatile String idColor;
        private volatile String originColor;
        private volatile String categoryColor;
        private volatile boolean modTagEnabled;
        private volatile String modTagColor;
        private volatile boolean modTagBold;
        private volatile boolean modTagItalic;
        private volatile String entityNameColor;
        private volatile String entityIdColor;
        private volatile String entityStatusColor;
        private volatile boolean entityNameBold;
        private volatile boolean entityNameItalic;
        private volatile boolean entityIdBold;
        private volatile boolean entityIdItalic;
        private volatile boolean nameBold;
        private volatile boolean nameItalic;
        private volatile boolean idBold;
        private volatile boolean idItalic;

        /**
         * Only enabled, position and size come from arguments. Every other field starts at a
         * default that resetToDefaults and the null fallbacks in saveSettings and getStyleSnapshot
         * repeat, so changing a default means changing it in each of those places.
         */
        private PlayerHudSettings(boolean enabled, String position, SizePreset size) {
            this.enabled = enabled;
            this.position = position;
            this.size = size;
            this.blockRange = 5;
            this.entityRange = 8;
            this.blockHudEnabled = true;
            this.entityHudEnabled = true;
            this.showBlockId = true;
            this.showEntityId = true;
            this.showBlockOrigin = true;
            this.showBlockCategory = true;
            this.showEntityStatus = true;
            this.nameColor = "#f8fafc";
            this.idColor = "#4de3fa";
            this.originColor = "#94a3b8";
            this.categoryColor = "#94a3b8";
            this.modTagEnabled = true;
            this.modTagColor = "#fbbf24";
            this.modTagBold = true;
            this.modTagItalic = false;
            this.entityNameColor = "#f8fafc";
            this.entityIdColor = "#4de3fa";
            this.entityStatusColor = "#e8e9eb";
            this.entityNameBold = true;
            this.entityNameItalic = false;
            this.entityIdBold = true;
            this.entityIdItalic = false;
            this.nameBold = true;
            this.nameItalic = false;
            this.idBold = true;
            this.idItalic = false;
        }
    }

    /**
     * Resolves the settings file and loads it at once, so stored settings exist before any enable;
     * a missing file leaves the map empty, and a read failure is only logged.
     */
    public LookHudService(@Nonnull Path dataDirectory) {
        this.dataDirectory = dataDirectory;
        this.settingsPath = dataDirectory.resolve(SETTINGS_FILE);
        loadSettings();
    }

    /**
     * Style snapshot for UI.
     */
    public record StyleSnapshot(
            @Nonnull String position,
            @Nonnull String size,
            int blockRange,
            int entityRange,
            boolean blockHudEnabled,
            boolean entityHudEnabled,
            boolean showBlockId,
            boolean showEntityId,
            boolean showBlockOrigin,
            boolean showBlockCategory,
            boolean showEntityStatus,
            @Nonnull String nameColor,
            @Nonnull String idColor,
            @Nonnull String originColor,
            @Nonnull String categoryColor,
            boolean modTagEnabled,
            @Nonnull String modTagColor,
            boolean modTagBold,
            boolean modTagItalic,
            @Nonnull String entityNameColor,
            @Nonnull String entityIdColor,
            @Nonnull String entityStatusColor,
            boolean entityNameBold,
            boolean entityNameItalic,
            boolean entityIdBold,
            boolean entityIdItalic,
            boolean nameBold,
            boolean nameItalic,
            boolean idBold,
            boolean idItalic
    ) {
    }

    /**
     * Clamps to 3..20: 1 becomes 3, 50 becomes 20, 7 stays 7.
     */
    private static int clampBlockRange(int range) {
        if (range < MIN_BLOCK_RANGE) {
            return MIN_BLOCK_RANGE;
        }
        if (range > MAX_BLOCK_RANGE) {
            return MAX_BLOCK_RANGE;
        }
        return range;
    }

    /**
     * Same 3..20 clamp for the entity lookup distance, kept separate from the block clamp so the
     * two bounds can differ.
     */
    private static int clampEntityRange(int range) {
        if (range < MIN_ENTITY_RANGE) {
            return MIN_ENTITY_RANGE;
        }
        if (range > MAX_ENTITY_RANGE) {
            return MAX_ENTITY_RANGE;
        }
        return range;
    }

    /**
     * Atomic create-or-get; a new entry is enabled, at the default position and at medium size. It
     * exists only in memory until the next saveSettings, which writes every entry.
     */
    @Nonnull
    private PlayerHudSettings getOrCreateSettings(@Nonnull UUID uuid) {
        return settings.computeIfAbsent(uuid, id -> new PlayerHudSettings(true, "default", SizePreset.MEDIUM));
    }

    /**
     * Trims and lower-cases, then keeps only the four known names; null and anything else, such as
     * "bottom_right", become "default". For example " Top_Left " becomes "top_left".
     */
    @Nonnull
    private static String normalizePosition(@Nullable String position) {
        if (position == null) {
            return "default";
        }
        String p = position.trim().toLowerCase();
        switch (p) {
            case "top_left":
            case "top_right":
            case "bottom_left":
            case "default":
                return p;
            default:
                return "default";
        }
    }

    /**
     * Matches a trimmed, case-insensitive name to a preset; null and unknown names fall back to
     * MEDIUM.
     */
    @Nonnull
    private static SizePreset normalizeSize(@Nullable String size) {
        if (size == null) {
            return SizePreset.MEDIUM;
        }
        String s = size.trim().toLowerCase();
        switch (s) {
            case "small":
                return SizePreset.SMALL;
            case "medium":
                return SizePreset.MEDIUM;
            case "large":
                return SizePreset.LARGE;
            default:
                return SizePreset.MEDIUM;
        }
    }

    /**
     * Reads keys of the form uuid.field into the settings map; called only from the constructor.
     */
    private void loadSettings() {
        synchronized (settingsLock) {
            try {
                // Creates the directory even when no file exists yet, so the first saveSettings
                // has somewhere to write.
                if (!Files.exists(dataDirectory)) {
                    Files.createDirectories(dataDirectory);
                }

                // No file means nothing stored yet: the map stays empty and defaults are created
                // on demand.
                if (!Files.exists(settingsPath)) {
                    return;
                }

                Properties props = new Properties();
                try (InputStream in = Files.newInputStream(settingsPath)) {
                    props.load(in);
                }

                for (String key : props.stringPropertyNames()) {
                    // The first dot splits the UUID from the field name; a UUID string holds only
                    // hex digits and hyphens, so the dot cannot fall inside it.
                    int dot = key.indexOf('.');
                    // Skips keys with no dot (index -1), with a leading dot (index 0), or with
                    // nothing after the dot.
                    if (dot <= 0 || dot + 1 >= key.length()) {
                        continue;
                    }

                    String uuidStr = key.substring(0, dot);
                    String field = key.substring(dot + 1);

                    UUID uuid;
                    // Keys whose prefix is not a valid UUID are dropped silently.
                    try {
                        uuid = UUID.fromString(uuidStr);
                    } catch (IllegalArgumentException ignored) {
                        continue;
                    }

                    // The entry is created before the field is matched, so a valid UUID carrying
                    // only unknown fields still gets a default settings object.
                    PlayerHudSettings s = getOrCreateSettings(uuid);
                    String value = props.getProperty(key, "");

                    // Field names match case-insensitively. Booleans accept true, 1 or yes in any
                    // case, and every other value, the empty string included, reads as false.
                    // Colour strings are taken verbatim with no format check, and unknown field
                    // names are ignored.
                    if (field.equalsIgnoreCase("enabled")) {
                        s.enabled = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("position")) {
                        s.position = normalizePosition(value);
                    } else if (field.equalsIgnoreCase("size")) {
                        s.size = normalizeSize(value);
                    } else if (field.equalsIgnoreCase("block_range")) {
                        // A non-number keeps the value set at creation; a number out of range is
                        // clamped, so 50 loads as 20 and 0 as 3.
                        try {
                            s.blockRange = clampBlockRange(Integer.parseInt(value.trim()));
                        } catch (NumberFormatException ignored) {
                            // Keep existing.
                        }
                    } else if (field.equalsIgnoreCase("entity_range")) {
                        try {
                            s.entityRange = clampEntityRange(Integer.parseInt(value.trim()));
                        } catch (NumberFormatException ignored) {
                            // Keep existing.
                        }
                    } else if (field.equalsIgnoreCase("block_hud_enabled")) {
                        s.blockHudEnabled = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("entity_hud_enabled")) {
                        s.entityHudEnabled = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("show_block_id")) {
                        s.showBlockId = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("show_entity_id")) {
                        s.showEntityId = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("show_block_origin")) {
                        s.showBlockOrigin = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("show_block_category")) {
                        s.showBlockCategory = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("show_entity_status")) {
                        s.showEntityStatus = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("name_color")) {
                        s.nameColor = value;
                    } else if (field.equalsIgnoreCase("id_color")) {
                        s.idColor = value;
                    } else if (field.equalsIgnoreCase("origin_color")) {
                        s.originColor = value;
                    } else if (field.equalsIgnoreCase("category_color")) {
                        s.categoryColor = value;
                    } else if (field.equalsIgnoreCase("mod_tag_enabled")) {
                        s.modTagEnabled = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("mod_tag_color")) {
                        s.modTagColor = value;
                    } else if (field.equalsIgnoreCase("mod_tag_bold")) {
                        s.modTagBold = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("mod_tag_italic")) {
                        s.modTagItalic = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("entity_name_color")) {
                        s.entityNameColor = value;
                    } else if (field.equalsIgnoreCase("entity_id_color")) {
                        s.entityIdColor = value;
                    } else if (field.equalsIgnoreCase("entity_status_color")) {
                        s.entityStatusColor = value;
                    } else if (field.equalsIgnoreCase("entity_name_bold")) {
                        s.entityNameBold = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("entity_name_italic")) {
                        s.entityNameItalic = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("entity_id_bold")) {
                        s.entityIdBold = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("entity_id_italic")) {
                        s.entityIdItalic = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("name_bold")) {
                        s.nameBold = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("name_italic")) {
                        s.nameItalic = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("id_bold")) {
                        s.idBold = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    } else if (field.equalsIgnoreCase("id_italic")) {
                        s.idItalic = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
                    }
                }
            } catch (Throwable t) {
                // Any failure stops the load but keeps the entries read so far, so a file that
                // breaks partway through yields a mix of stored and default values.
                LOGGER.at(Level.WARNING).withCause(t).log("Failed to load Blocchio player settings");
            }
        }
    }

    /**
     * Rebuilds the entire file from the map on each call; callers invoke it after every single
     * change.
     */
    private void saveSettings() {
        synchronized (settingsLock) {
            try {
                if (!Files.exists(dataDirectory)) {
                    Files.createDirectories(dataDirectory);
                }

                // Each player contributes 31 keys. Position, size and ranges are normalized, and
                // null colours are replaced by the defaults. Booleans are written as true or
                // false, which loadSettings reads back unchanged.
                Properties props = new Properties();
                for (Map.Entry<UUID, PlayerHudSettings> entry : settings.entrySet()) {
                    UUID uuid = entry.getKey();
                    PlayerHudSettings s = entry.getValue();
                    if (uuid == null || s == null) {
                        continue;
                    }
                    props.setProperty(uuid.toString() + ".enabled", String.valueOf(s.enabled));
                    props.setProperty(uuid.toString() + ".position", normalizePosition(s.position));
                    props.setProperty(uuid.toString() + ".size", s.size != null ? s.size.name().toLowerCase() : SizePreset.MEDIUM.name().toLowerCase());
                    props.setProperty(uuid.toString() + ".block_range", String.valueOf(clampBlockRange(s.blockRange)));
                    props.setProperty(uuid.toString() + ".entity_range", String.valueOf(clampEntityRange(s.entityRange)));
                    props.setProperty(uuid.toString() + ".block_hud_enabled", String.valueOf(s.blockHudEnabled));
                    props.setProperty(uuid.toString() + ".entity_hud_enabled", String.valueOf(s.entityHudEnabled));
                    props.setProperty(uuid.toString() + ".show_block_id", String.valueOf(s.showBlockId));
                    props.setProperty(uuid.toString() + ".show_entity_id", String.valueOf(s.showEntityId));
                    props.setProperty(uuid.toString() + ".show_block_origin", String.valueOf(s.showBlockOrigin));
                    props.setProperty(uuid.toString() + ".show_block_category", String.valueOf(s.showBlockCategory));
                    props.setProperty(uuid.toString() + ".show_entity_status", String.valueOf(s.showEntityStatus));
                    props.setProperty(uuid.toString() + ".name_color", s.nameColor != null ? s.nameColor : "#f8fafc");
                    props.setProperty(uuid.toString() + ".id_color", s.idColor != null ? s.idColor : "#4de3fa");
                    props.setProperty(uuid.toString() + ".origin_color", s.originColor != null ? s.originColor : "#94a3b8");
                    props.setProperty(uuid.toString() + ".category_color", s.categoryColor != null ? s.categoryColor : "#94a3b8");
                    props.setProperty(uuid.toString() + ".mod_tag_enabled", String.valueOf(s.modTagEnabled));
                    props.setProperty(uuid.toString() + ".mod_tag_color", s.modTagColor != null ? s.modTagColor : "#fbbf24");
                    props.setProperty(uuid.toString() + ".mod_tag_bold", String.valueOf(s.modTagBold));
                    props.setProperty(uuid.toString() + ".mod_tag_italic", String.valueOf(s.modTagItalic));
                    props.setProperty(uuid.toString() + ".entity_name_color", s.entityNameColor != null ? s.entityNameColor : "#f8fafc");
                    props.setProperty(uuid.toString() + ".entity_id_color", s.entityIdColor != null ? s.entityIdColor : "#4de3fa");
                    props.setProperty(uuid.toString() + ".entity_status_color", s.entityStatusColor != null ? s.entityStatusColor : "#e8e9eb");
                    props.setProperty(uuid.toString() + ".entity_name_bold", String.valueOf(s.entityNameBold));
                    props.setProperty(uuid.toString() + ".entity_name_italic", String.valueOf(s.entityNameItalic));
                    props.setProperty(uuid.toString() + ".entity_id_bold", String.valueOf(s.entityIdBold));
                    props.setProperty(uuid.toString() + ".entity_id_italic", String.valueOf(s.entityIdItalic));
                    props.setProperty(uuid.toString() + ".name_bold", String.valueOf(s.nameBold));
                    props.setProperty(uuid.toString() + ".name_italic", String.valueOf(s.nameItalic));
                    props.setProperty(uuid.toString() + ".id_bold", String.valueOf(s.idBold));
                    props.setProperty(uuid.toString() + ".id_italic", String.valueOf(s.idItalic));
                }

                // Opening the stream truncates the existing file before writing; Properties.store
                // writes keys in no fixed order after a comment and timestamp header.
                try (OutputStream out = Files.newOutputStream(settingsPath)) {
                    props.store(out, "Blocchio per-player HUD settings");
                }
            } catch (Throwable t) {
                // Failures are only logged; in-memory settings keep their values, and the next
                // successful save writes them.
                LOGGER.at(Level.WARNING).withCause(t).log("Failed to save Blocchio player settings");
            }
        }
    }

    /**
     * Enables the HUD for the given player.
     */
    public void enable(@Nonnull PlayerRef playerRef) {
        // Tears down any earlier tick, HUD and warning flag first, so calling enable twice
        // replaces the ticker instead of running two.
        UUID uuid = playerRef.getUuid();
        ScheduledFuture<?> old = this.tasks.remove(uuid);
        if (old != null) {
            old.cancel(false);
        }
        this.huds.remove(uuid);
        this.warnedMissingMultiHud.remove(uuid);

        // A player with the setting off keeps nothing registered; the update methods then only
        // persist values.
        PlayerHudSettings s = getOrCreateSettings(uuid);
        if (!s.enabled) {
            return;
        }

        // A new LookHud starts unattached, so the first tick that finds the Player component
        // attaches it.
        LookHud hud = new LookHud(playerRef);
        // The HUD is put into huds and given its scale before updatePosition, because
        // updatePosition looks it up there and sizes the root anchor from its scale; LARGE gives
        // 384 by 180. As the HUD is not attached yet, no UI command is sent, but the settings are
        // saved again.
        this.huds.put(uuid, hud);
        hud.setScale(s.size != null ? s.size.scale : SizePreset.MEDIUM.scale);

        updatePosition(playerRef, normalizePosition(s.position));
        // Copies every stored style and visibility value into the LookHud before the first tick,
        // so the attached HUD starts with the player's choices.
        hud.setNameColor(s.nameColor);
        hud.setIdColor(s.idColor);
        hud.setOriginColor(s.originColor);
        hud.setNameBold(s.nameBold);
        hud.setNameItalic(s.nameItalic);
        hud.setIdBold(s.idBold);
        hud.setIdItalic(s.idItalic);
        hud.setBlockHudEnabled(s.blockHudEnabled);
        hud.setEntityHudEnabled(s.entityHudEnabled);
        hud.setShowBlockId(s.showBlockId);
        hud.setShowEntityId(s.showEntityId);
        hud.setShowBlockOrigin(s.showBlockOrigin);
        hud.setShowBlockCategory(s.showBlockCategory);
        hud.setShowEntityStatus(s.showEntityStatus);
        hud.setCategoryColor(s.categoryColor);
        hud.setShowModTag(s.modTagEnabled);
        hud.setModTagColor(s.modTagColor);
        hud.setModTagBold(s.modTagBold);
        hud.setModTagItalic(s.modTagItalic);
        hud.setEntityNameColor(s.entityNameColor);
        hud.setEntityIdColor(s.entityIdColor);
        hud.setEntityStatusColor(s.entityStatusColor);
        hud.setEntityNameBold(s.entityNameBold);
        hud.setEntityNameItalic(s.entityNameItalic);
        hud.setEntityIdBold(s.entityIdBold);
        hud.setEntityIdItalic(s.entityIdItalic);

        // Runs on the shared scheduled executor, first 3 ms after scheduling and then 200 ms after
        // each run ends. This thread only resolves the entity and its world; component access
        // happens inside world.execute.
        ScheduledFuture<?> task = HytaleServer.SCHEDULED_EXECUTOR.scheduleWithFixedDelay(() -> {
            Ref<EntityStore> ref = playerRef.getReference();
            // A missing or invalid reference skips this run only; the task keeps running until
            // disable cancels it.
            if (ref == null || !ref.isValid()) {
                return;
            }

            Store<EntityStore> store = ref.getStore();
            World world = store.getExternalData().getWorld();

            world.execute(() -> {
                // Checked again because the entity can be removed between queueing and running on
                // the world thread.
                if (!ref.isValid()) {
                    return;
                }

                // Attachment happens on the world thread at most once per LookHud; if the Player
                // component is absent, the next run tries again.
                if (!hud.isAttached()) {
                    Player player = store.getComponent(ref, Player.getComponentType());
                    if (player == null) {
                        return;
                    }

                    // With MultipleHUD, registering under HUD_IDENTIFIER lets this HUD coexist
                    // with other custom HUDs. On success this run returns, and the first data
                    // update comes on the next run. If the reflective call fails, control falls
                    // through to the direct HudManager call below.
                    if (MultiHudCompat.isAvailable()) {
                        if (MultiHudCompat.setCustomHud(player, playerRef, HUD_IDENTIFIER, hud)) {
                            hud.setAttached(true);
                            return;
                        }
                    } else {
                        // putIfAbsent returns null only on the first run after enable, so the chat
                        // message and log line appear once per enable.
                        Boolean alreadyWarned = this.warnedMissingMultiHud.putIfAbsent(uuid, Boolean.TRUE);
                        if (alreadyWarned == null) {
                            Message root = Message.raw("");
                            Message prefix = Message.raw("[Blocchio] ").bold(true).color("#A78BFA");
                            Message body = Message.raw("MultipleHUD not found, HUD may not work correctly with other mods adding custom UI");
                            player.sendMessage(root.insert(prefix).insert(body));
                            LOGGER.at(Level.WARNING).log("MultipleHUD not found, Blocchio may not work correctly with other mods adding custom UI");
                        }
                    }

                    // Direct attach through the player's HudManager; after it, this same run goes
                    // on to the first data update.
                    player.getHudManager().setCustomHud(playerRef, hud);
                    hud.setAttached(true);
                }

                // Settings are read fresh on every run, so updateBlockRange and updateEntityRange
                // take effect without touching the task; clamping here means the updater always
                // gets 3..20.
                PlayerHudSettings playerSettings = getOrCreateSettings(uuid);
                int blockRange = clampBlockRange(playerSettings.blockRange);
                int entityRange = clampEntityRange(playerSettings.entityRange);
                LookHudUpdater.update(ref, hud, blockRange, entityRange);
            });
        }, 3L, UPDATE_PERIOD_MS, TimeUnit.MILLISECONDS);

        // Stored after scheduling, so the task may already have run once before it appears in the
        // map.
        this.tasks.put(uuid, task);
    }

    /**
     * Disables the HUD for the given player.
     */
    public void disable(@Nonnull PlayerRef playerRef) {
        // cancel(false) stops future runs without interrupting one in progress.
        UUID uuid = playerRef.getUuid();
        ScheduledFuture<?> task = this.tasks.remove(uuid);
        if (task != null) {
            task.cancel(false);
        }
        // The settings entry is kept and only live state is dropped, so a later enable rebuilds
        // the HUD from stored values.
        this.huds.remove(uuid);
        this.warnedMissingMultiHud.remove(uuid);

        // Without a valid entity nothing is sent to the client; the HUD object has already been
        // forgotten above.
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        world.execute(() -> {
            if (!ref.isValid()) {
                return;
            }

            Player player = store.getComponent(ref, Player.getComponentType());
            if (player != null) {
                // Hides by HUD_IDENTIFIER when MultipleHUD is present; if it is absent or the call
                // fails, the player's custom HUD is cleared through HudManager instead.
                if (MultiHudCompat.isAvailable()) {
                    if (MultiHudCompat.hideCustomHud(player, playerRef, HUD_IDENTIFIER)) {
                        return;
                    }
                }

                player.getHudManager().setCustomHud(playerRef, null);
            }
        });
    }

    /**
     * Updates the HUD position for a player.
     *
     * @param playerRef The player whose HUD position should change.
     * @param positionName The position of the probe block HUD.
     */
    public void updatePosition(@Nonnull PlayerRef playerRef, @Nonnull String positionName) {
        // Stores the normalized name even when the HUD is not live, so the next enable uses it.
        String normalizedPos = normalizePosition(positionName);

        PlayerHudSettings playerSettings = getOrCreateSettings(playerRef.getUuid());
        playerSettings.position = normalizedPos;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setPositionName(normalizedPos);
        // A non-positive scale is treated as 1.0 so the anchor keeps a usable size.
        float scale = hud.getScale();
        if (scale <= 0.0f) {
            scale = 1.0f;
        }

        // Root anchor sized by the HUD scale and placed by the chosen position.
        Anchor anchor = new Anchor();
        // Base size 320 by 150, scaled, rounded and never below 1: SMALL gives 288 by 135, MEDIUM
        // 320 by 150.
        int width = Math.max(1, Math.round(320F * scale));
        int height = Math.max(1, Math.round(150F * scale));
        anchor.setWidth(Value.of(width));
        anchor.setHeight(Value.of(height));
        // Corner positions sit 10 units in from two edges; "default" and any other value place the
        // HUD 8 from the left and 185 from the top.
        switch (normalizedPos) {
            case "top_left":
                anchor.setLeft(Value.of(10));
                anchor.setTop(Value.of(10));
                break;
            case "bottom_left":
                anchor.setLeft(Value.of(10));
                anchor.setBottom(Value.of(10));
                break;
            case "top_right":
                anchor.setRight(Value.of(10));
                anchor.setTop(Value.of(10));
                break;
            default:
                anchor.setHeight(Value.of(height));
                anchor.setLeft(Value.of(8));
                anchor.setTop(Value.of(185));
                break;
        }

        // The anchor is stored on the LookHud first; a UI command follows only when the HUD is
        // already attached and the entity is valid.
        hud.setRootAnchor(anchor);

        if (!hud.isAttached()) {
            return;
        }

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        // Sends the new root anchor on the world thread; the anchor built on the calling thread is
        // captured by the lambda.
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }

            UICommandBuilder builder = new UICommandBuilder();
            builder.setObject("#ProbeHud.Anchor", anchor);
            hud.update(false, builder);
        });
    }

    /**
     * Resets the HUD to the medium size preset; the scale argument is ignored.
     *
     * @param playerRef The player whose HUD size should change.
     * @param scale Unused.
     */
    public void updateScale(@Nonnull PlayerRef playerRef, float scale) {
        updateSizePreset(playerRef, SizePreset.MEDIUM);
    }

    /**
     * Returns a UI-friendly snapshot of current per-player HUD style values.
     */
    @Nonnull
    public StyleSnapshot getStyleSnapshot(@Nonnull PlayerRef playerRef) {
        // Creates a default entry if none exists. Position, size and ranges are normalized, and
        // null colours are replaced by the same defaults saveSettings writes, so the record's
        // non-null strings hold. Size is the lower-case preset name, for example "large".
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        return new StyleSnapshot(
            normalizePosition(s.position),
            s.size != null ? s.size.name().toLowerCase() : SizePreset.MEDIUM.name().toLowerCase(),
            clampBlockRange(s.blockRange),
            clampEntityRange(s.entityRange),
            s.blockHudEnabled,
            s.entityHudEnabled,
            s.showBlockId,
            s.showEntityId,
            s.showBlockOrigin,
            s.showBlockCategory,
            s.showEntityStatus,
            s.nameColor != null ? s.nameColor : "#f8fafc",
            s.idColor != null ? s.idColor : "#4de3fa",
            s.originColor != null ? s.originColor : "#94a3b8",
            s.categoryColor != null ? s.categoryColor : "#94a3b8",
            s.modTagEnabled,
            s.modTagColor != null ? s.modTagColor : "#fbbf24",
            s.modTagBold,
            s.modTagItalic,
            s.entityNameColor != null ? s.entityNameColor : "#f8fafc",
            s.entityIdColor != null ? s.entityIdColor : "#4de3fa",
            s.entityStatusColor != null ? s.entityStatusColor : "#e8e9eb",
            s.entityNameBold,
            s.entityNameItalic,
            s.entityIdBold,
            s.entityIdItalic,
            s.nameBold,
            s.nameItalic,
            s.idBold,
            s.idItalic
        );
    }

    /**
     * Updates the entity lookup distance for the given player.
     *
     * @param playerRef The player whose entity range should change.
     * @param entityRange The new entity range, clamped to the allowed bounds.
     */
    public void updateEntityRange(@Nonnull PlayerRef playerRef, int entityRange) {
        // Stores and saves only; the running tick reads the value on its next run, so no UI
        // command is needed.
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityRange = clampEntityRange(entityRange);
        saveSettings();
    }

    /**
     * Stores and saves the flag. If the HUD is live, copies the flag into the LookHud and sends a
     * visibility command through hud.update from the calling thread.
     */
    public void updateShowBlockOrigin(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showBlockOrigin = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setShowBlockOrigin(show);
        UICommandBuilder builder = new UICommandBuilder();
        builder.set("#BlocchioOriginLabel.Visible", show);
        // Only the hide case clears the label's text spans; showing sets visibility alone.
        if (!show) {
            builder.set("#BlocchioOriginLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same store, save and visibility pattern as updateShowBlockOrigin, applied to the block
     * category label.
     */
    public void updateShowBlockCategory(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showBlockCategory = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setShowBlockCategory(show);
        UICommandBuilder builder = new UICommandBuilder();
        builder.set("#BlocchioCategoryLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioCategoryLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same store, save and visibility pattern as updateShowBlockOrigin, applied to the entity
     * status label.
     */
    public void updateShowEntityStatus(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showEntityStatus = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setShowEntityStatus(show);
        UICommandBuilder builder = new UICommandBuilder();
        builder.set("#BlocchioEntityStatusLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioEntityStatusLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same store, save and visibility pattern as updateShowBlockOrigin, applied to the block ID
     * label.
     */
    public void updateShowBlockId(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showBlockId = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setShowBlockId(show);
        UICommandBuilder builder = new UICommandBuilder();
        // #BlocchioIdLabel is also the target of the block ID style commands in updateTextStyle.
        builder.set("#BlocchioIdLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioIdLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same store, save and visibility pattern as updateShowBlockOrigin, applied to the entity ID
     * label.
     */
    public void updateShowEntityId(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showEntityId = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setShowEntityId(show);
        UICommandBuilder builder = new UICommandBuilder();
        builder.set("#BlocchioEntityIdLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioEntityIdLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Stores and saves only; the tick picks up the clamped value on its next run, so 25 is stored
     * as 20.
     */
    public void updateBlockRange(@Nonnull PlayerRef playerRef, int blockRange) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.blockRange = clampBlockRange(blockRange);
        saveSettings();
    }

    /**
     * Stores, saves and sets the LookHud flag; no UI command is sent from here.
     */
    public void updateBlockHudEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.blockHudEnabled = enabled;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setBlockHudEnabled(enabled);
    }

    /**
     * Stores, saves and sets the LookHud flag for the entity part; no UI command is sent from
     * here.
     */
    public void updateEntityHudEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityHudEnabled = enabled;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setEntityHudEnabled(enabled);
    }

    /**
     * Stores the category colour, copies it into the LookHud, and once the HUD is attached pushes
     * the label colour on the world thread.
     */
    public void updateBlockExtraStyle(@Nonnull PlayerRef playerRef, @Nonnull String categoryColor) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.categoryColor = categoryColor;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setCategoryColor(categoryColor);
        if (!hud.isAttached()) {
            return;
        }

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }

            UICommandBuilder builder = new UICommandBuilder();
            builder.set("#BlocchioCategoryLabel.Style.TextColor", categoryColor);
            hud.update(false, builder);
        });
    }

    /**
     * Stores all four mod tag settings together, then, once the HUD is attached, shows or hides
     * the tag row and restyles its label on the world thread.
     */
    public void updateModTagStyle(@Nonnull PlayerRef playerRef, boolean enabled, @Nonnull String color, boolean bold, boolean italic) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.modTagEnabled = enabled;
        s.modTagColor = color;
        s.modTagBold = bold;
        s.modTagItalic = italic;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setShowModTag(enabled);
        hud.setModTagColor(color);
        hud.setModTagBold(bold);
        hud.setModTagItalic(italic);
        if (!hud.isAttached()) {
            return;
        }

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }

            UICommandBuilder builder = new UICommandBuilder();
            builder.set("#BlocchioModTagRow.Visible", enabled);
            builder.set("#BlocchioModFullLabel.Style.TextColor", color);
            builder.set("#BlocchioModFullLabel.Style.RenderBold", bold);
            builder.set("#BlocchioModFullLabel.Style.RenderItalics", italic);
            hud.update(false, builder);
        });
    }

    /**
     * Entity label styles follow the same order as updateTextStyle: store and save, copy into the
     * LookHud, then push on the world thread when attached.
     */
    public void updateEntityTextStyle(@Nonnull PlayerRef playerRef, @Nonnull String nameColor, @Nonnull String idColor, @Nonnull String statusColor, boolean nameBold, boolean nameItalic, boolean idBold, boolean idItalic) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityNameColor = nameColor;
        s.entityIdColor = idColor;
        s.entityStatusColor = statusColor;
        s.entityNameBold = nameBold;
        s.entityNameItalic = nameItalic;
        s.entityIdBold = idBold;
        s.entityIdItalic = idItalic;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setEntityNameColor(nameColor);
        hud.setEntityIdColor(idColor);
        hud.setEntityStatusColor(statusColor);
        hud.setEntityNameBold(nameBold);
        hud.setEntityNameItalic(nameItalic);
        hud.setEntityIdBold(idBold);
        hud.setEntityIdItalic(idItalic);

        if (!hud.isAttached()) {
            return;
        }

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }

            UICommandBuilder builder = new UICommandBuilder();
            // Entity name and ID labels get colour, bold and italic; the status label only gets
            // its colour.
            builder.set("#BlocchioEntityNameLabel.Style.TextColor", nameColor);
            builder.set("#BlocchioEntityNameLabel.Style.RenderBold", nameBold);
            builder.set("#BlocchioEntityNameLabel.Style.RenderItalics", nameItalic);
            builder.set("#BlocchioEntityIdLabel.Style.TextColor", idColor);
            builder.set("#BlocchioEntityIdLabel.Style.RenderBold", idBold);
            builder.set("#BlocchioEntityIdLabel.Style.RenderItalics", idItalic);
            builder.set("#BlocchioEntityStatusLabel.Style.TextColor", statusColor);
            hud.update(false, builder);
        });
    }

    /**
     * Block label styles; each early return comes after saving, so the values stay stored and,
     * when the HUD is live, set on the LookHud.
     */
    public void updateTextStyle(@Nonnull PlayerRef playerRef, @Nonnull String nameColor, @Nonnull String idColor, @Nonnull String originColor, boolean nameBold, boolean nameItalic, boolean idBold, boolean idItalic) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.nameColor = nameColor;
        s.idColor = idColor;
        s.originColor = originColor;
        s.nameBold = nameBold;
        s.nameItalic = nameItalic;
        s.idBold = idBold;
        s.idItalic = idItalic;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setNameColor(nameColor);
        hud.setIdColor(idColor);
        hud.setOriginColor(originColor);
        hud.setNameBold(nameBold);
        hud.setNameItalic(nameItalic);
        hud.setIdBold(idBold);
        hud.setIdItalic(idItalic);

        if (!hud.isAttached()) {
            return;
        }

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }

            UICommandBuilder builder = new UICommandBuilder();
            builder.set("#BlocchioNameLabel.Style.TextColor", nameColor);
            builder.set("#BlocchioNameLabel.Style.RenderBold", nameBold);
            builder.set("#BlocchioNameLabel.Style.RenderItalics", nameItalic);
            builder.set("#BlocchioIdLabel.Style.TextColor", idColor);
            builder.set("#BlocchioIdLabel.Style.RenderBold", idBold);
            builder.set("#BlocchioIdLabel.Style.RenderItalics", idItalic);
            builder.set("#BlocchioOriginLabel.Style.TextColor", originColor);
            hud.update(false, builder);
        });
    }

    /**
     * Resets every stored setting except enabled to the constructor's defaults and saves. It then
     * replays each update method so a live HUD is re-anchored and restyled, and each of those
     * calls saves the file again.
     */
    public void resetToDefaults(@Nonnull PlayerRef playerRef) {
        UUID uuid = playerRef.getUuid();
        PlayerHudSettings s = getOrCreateSettings(uuid);
        s.position = "default";
        s.size = SizePreset.MEDIUM;
        s.blockRange = 5;
        s.entityRange = 8;
        s.nameColor = "#f8fafc";
        s.idColor = "#4de3fa";
        s.originColor = "#94a3b8";
        s.blockHudEnabled = true;
        s.entityHudEnabled = true;
        s.showBlockId = true;
        s.showEntityId = true;
        s.showBlockOrigin = true;
        s.showBlockCategory = true;
        s.showEntityStatus = true;
        s.categoryColor = "#94a3b8";
        s.modTagEnabled = true;
        s.modTagColor = "#fbbf24";
        s.modTagBold = true;
        s.modTagItalic = false;
        s.entityNameColor = "#f8fafc";
        s.entityIdColor = "#4de3fa";
        s.entityStatusColor = "#e8e9eb";
        s.entityNameBold = true;
        s.entityNameItalic = false;
        s.entityIdBold = true;
        s.entityIdItalic = false;
        s.nameBold = true;
        s.nameItalic = false;
        s.idBold = true;
        s.idItalic = false;

        saveSettings();

        // The size reset runs before the position reset: updateSizePreset re-anchors at the HUD's
        // current position, then updatePosition moves it to "default" at medium size.
        updateSizePreset(playerRef, SizePreset.MEDIUM);
        updatePosition(playerRef, "default");
        updateTextStyle(playerRef, s.nameColor, s.idColor, s.originColor, s.nameBold, s.nameItalic, s.idBold, s.idItalic);
        updateBlockRange(playerRef, s.blockRange);
        updateEntityRange(playerRef, s.entityRange);
        updateBlockHudEnabled(playerRef, true);
        updateEntityHudEnabled(playerRef, true);
        updateShowBlockId(playerRef, true);
        updateShowEntityId(playerRef, true);
        updateShowBlockOrigin(playerRef, true);
        updateShowBlockCategory(playerRef, true);
        updateShowEntityStatus(playerRef, true);
        updateBlockExtraStyle(playerRef, s.categoryColor);
        updateModTagStyle(playerRef, true, s.modTagColor, s.modTagBold, s.modTagItalic);
        updateEntityTextStyle(playerRef, s.entityNameColor, s.entityIdColor, s.entityStatusColor,
                s.entityNameBold, s.entityNameItalic, s.entityIdBold, s.entityIdItalic);
    }

    /**
     * Public entry taking a preset name; unknown names become MEDIUM through normalizeSize.
     */
    public void updateSizePreset(@Nonnull PlayerRef playerRef, @Nonnull String presetName) {
        SizePreset preset = normalizeSize(presetName);
        updateSizePreset(playerRef, preset);
    }

    /**
     * Stores and saves the preset, then sets the LookHud scale and recomputes its root anchor
     * through updatePosition at the HUD's current position, which saves again. Once the HUD is
     * attached, child anchors and font sizes are resent on the world thread.
     */
    private void updateSizePreset(@Nonnull PlayerRef playerRef, @Nonnull SizePreset preset) {
        PlayerHudSettings playerSettings = getOrCreateSettings(playerRef.getUuid());
        playerSettings.size = preset;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) {
            return;
        }

        hud.setScale(preset.scale);
        updatePosition(playerRef, hud.getPositionName());

        if (!hud.isAttached()) {
            return;
        }

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }

            // Each size is a base value times the scale: with LARGE, 82 becomes 98 and 64 becomes
            // 77; with SMALL, a 10-point font becomes 9.
            float scale = hud.getScale();
            UICommandBuilder builder = new UICommandBuilder();
            builder.setObject("#BlocchioLookBlockHud.Anchor", anchorHeight(scaleInt(82, scale)));
            builder.setObject("#BlocchioPanel.Anchor", anchorLtrh(0, 0, 0, scaleInt(64, scale)));
            builder.setObject("#BlocchioLeftCol.Anchor", anchorWh(scaleInt(60, scale), scaleInt(60, scale)));
            builder.setObject("#BlocchioItemIcon.Anchor", anchorLtwH(scaleInt(14, scale), scaleInt(14, scale), scaleInt(32, scale), scaleInt(32, scale)));
            builder.setObject("#BlocchioModTagRow.Anchor", anchorLtrh(scaleInt(68, scale), 0, 0, scaleInt(18, scale)));

            builder.setObject("#BlocchioLookEntityHud.Anchor", anchorHeight(scaleInt(64, scale)));
            builder.setObject("#BlocchioEntityLeftCol.Anchor", anchorWh(scaleInt(60, scale), scaleInt(60, scale)));
            builder.setObject("#BlocchioEntityIcon.Anchor", anchorLtwH(scaleInt(14, scale), scaleInt(14, scale), scaleInt(32, scale), scaleInt(32, scale)));

            builder.set("#BlocchioNameLabel.Style.FontSize", scaleFont(16, scale));
            builder.set("#BlocchioIdLabel.Style.FontSize", scaleFont(12, scale));
            builder.set("#BlocchioStateLabel.Style.FontSize", scaleFont(12, scale));
            builder.set("#BlocchioOriginLabel.Style.FontSize", scaleFont(10, scale));
            builder.set("#BlocchioModFullLabel.Style.FontSize", scaleFont(10, scale));
            builder.set("#BlocchioEntityNameLabel.Style.FontSize", scaleFont(16, scale));
            builder.set("#BlocchioEntityIdLabel.Style.FontSize", scaleFont(12, scale));
            builder.set("#BlocchioEntityStatusLabel.Style.FontSize", scaleFont(12, scale));

            hud.update(false, builder);
        });
    }

    /**
     * Rounds to the nearest integer and never returns less than 1; for example 14 at 0.9 is 12.6,
     * which rounds to 13.
     */
    private static int scaleInt(int base, float scale) {
        return Math.max(1, Math.round(base * scale));
    }

    /**
     * Like scaleInt but never below 8; with the current presets the smallest result is 9, so the
     * floor does not yet take effect.
     */
    private static int scaleFont(int base, float scale) {
        return Math.max(8, Math.round(base * scale));
    }

    /**
     * For an unknown player this creates a default entry, which is enabled.
     */
    public boolean isEnabled(@Nonnull PlayerRef playerRef) {
        return getOrCreateSettings(playerRef.getUuid()).enabled;
    }

    /**
     * Saves even when the value is unchanged, but starts or stops the HUD only on an actual
     * change.
     */
    public void setEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        boolean changed = s.enabled != enabled;
        s.enabled = enabled;
        saveSettings();

        if (!changed) {
            return;
        }

        if (enabled) {
            enable(playerRef);
        } else {
            disable(playerRef);
        }
    }

    /**
     * Returns the new state after applying it through setEnabled.
     */
    public boolean toggleEnabled(@Nonnull PlayerRef playerRef) {
        boolean next = !isEnabled(playerRef);
        setEnabled(playerRef, next);
        return next;
    }

    /**
     * Reflective bridge to the optional MultipleHUD class, so the plugin runs whether or not that
     * class is present; the lookup result is cached.
     */
    private static final class MultiHudCompat {

        private static final Object LOCK = new Object();

        /**
         * Written only under LOCK; volatile so the double-checked read in isAvailable also sees
         * the Method fields set by init.
         */
        private static volatile boolean checked;
        private static volatile boolean available;
        private static volatile Method getInstanceMethod;
        private static volatile Method setCustomHudMethod;
        private static volatile Method hideCustomHudMethod;

        /**
         * Double-checked lazy init: the first caller runs init under LOCK, and later callers read
         * the cached result. A failed lookup is never retried, so a MultipleHUD loaded after the
         * first check stays unused.
         */
        static boolean isAvailable() {
            if (!checked) {
                synchronized (LOCK) {
                    if (!checked) {
                        init();
                        checked = true;
                    }
                }
            }
            return available;
        }

        /**
         * Needs all three public methods with these exact parameter types; any missing one, or any
         * error, leaves available false and clears the Method fields.
         */
        private static void init() {
            try {
                Class<?> clazz = loadMultiHudClass();
                if (clazz == null) {
                    throw new ClassNotFoundException("com.buuz135.mhud.MultipleHUD");
                }

                // getInstance is static, which is why it is later invoked with a null receiver.
                getInstanceMethod = clazz.getMethod("getInstance");
                setCustomHudMethod = clazz.getMethod("setCustomHud", Player.class, PlayerRef.class, String.class, CustomUIHud.class);
                hideCustomHudMethod = clazz.getMethod("hideCustomHud", Player.class, PlayerRef.class, String.class);
                available = true;
            } catch (Throwable ignored) {
                available = false;
                getInstanceMethod = null;
                setCustomHudMethod = null;
                hideCustomHudMethod = null;
            }
        }

        /**
         * Tries the thread context loader, then the plugin manager's bridge loader, then this
         * class's own loader, and returns the first class found or null.
         */
        @Nullable
        private static Class<?> loadMultiHudClass() {
            // Try TCCL first.
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl != null) {
                    return Class.forName("com.buuz135.mhud.MultipleHUD", true, cl);
                }
            } catch (Throwable ignored) {
            }

            // Try Hytale bridge classloader.
            try {
                PluginManager pm = PluginManager.get();
                if (pm != null && pm.getBridgeClassLoader() != null) {
                    return pm.getBridgeClassLoader().loadClass("com.buuz135.mhud.MultipleHUD");
                }
            } catch (Throwable ignored) {
            }

            // Final attempt (best-effort).
            try {
                return Class.forName("com.buuz135.mhud.MultipleHUD");
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Returns true only when the reflective call completes; any failure, including an
         * exception thrown by MultipleHUD itself, returns false so the caller falls back to
         * HudManager.
         */
        static boolean setCustomHud(@Nonnull Player player, @Nonnull PlayerRef playerRef, @Nonnull String hudId, @Nonnull LookHud hud) {
            try {
                if (!isAvailable() || getInstanceMethod == null || setCustomHudMethod == null) {
                    return false;
                }
                Object instance = getInstanceMethod.invoke(null);
                if (instance == null) {
                    return false;
                }
                setCustomHudMethod.invoke(instance, player, playerRef, hudId, hud);
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }

        /**
         * Same contract as setCustomHud: true only when the reflective hide completes, false on
         * any failure so disable clears the HUD through HudManager.
         */
        static boolean hideCustomHud(@Nonnull Player player, @Nonnull PlayerRef playerRef, @Nonnull String hudId) {
            try {
                if (!isAvailable() || getInstanceMethod == null || hideCustomHudMethod == null) {
                    return false;
                }
                Object instance = getInstanceMethod.invoke(null);
                if (instance == null) {
                    return false;
                }
                hideCustomHudMethod.invoke(instance, player, playerRef, hudId);
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    /**
     * Each anchor helper sets only the named dimensions on a new Anchor and leaves the rest unset.
     */
    private static Anchor anchorHeight(int height) {
        Anchor anchor = new Anchor();
        anchor.setHeight(Value.of(height));
        return anchor;
    }

    private static Anchor anchorWh(int width, int height) {
        Anchor anchor = new Anchor();
        anchor.setWidth(Value.of(width));
        anchor.setHeight(Value.of(height));
        return anchor;
    }

    /**
     * Left, top and right insets plus a height, with width left unset.
     */
    private static Anchor anchorLtrh(int left, int top, int right, int height) {
        Anchor anchor = new Anchor();
        anchor.setLeft(Value.of(left));
        anchor.setTop(Value.of(top));
        anchor.setRight(Value.of(right));
        anchor.setHeight(Value.of(height));
        return anchor;
    }

    /**
     * Left and top insets plus an explicit width and height.
     */
    private static Anchor anchorLtwH(int left, int top, int width, int height) {
        Anchor anchor = new Anchor();
        anchor.setLeft(Value.of(left));
        anchor.setTop(Value.of(top));
        anchor.setWidth(Value.of(width));
        anchor.setHeight(Value.of(height));
        return anchor;
    }
}
