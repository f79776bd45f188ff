/*
 * Holds, per player, everything a look-at HUD shows about a targeted block or item and a targeted
 * entity, and turns it into UI commands. Setters only store values in volatile fields. Nothing is
 * sent at that moment; the values take effect when build runs and reads them. build appends the UI
 * document, then overwrites anchors and font sizes using one read of scale, then styles,
 * visibility flags and text spans, building geometry with the private Anchor helpers. Because
 * fields are volatile, a build sees each field's latest write, but it reads them one at a time,
 * not as a consistent set.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

/**
 * HUD per blocco/oggetto ed entita mirati, basato sul documento {@code LookBlockHud.ui}.
 * Le dimensioni qui sono valori base; la scala viene applicata in {@link #build(UICommandBuilder)} tramite {@link #scale}.
 */
public final class LookHud extends CustomUIHud {

    /**
     * Il documento deve coincidere con l'asset caricato da Hytale ({@code .ui} sotto Common/UI/Custom/).
     */
    public static final String UI_APPEND_PATH = "Pages/LookBlockHud.ui";
    /**
     * Markup di {@link #UI_APPEND_PATH} letto dalle risorse, con fallback se l'asset manca.
     */
    public static final String UI_DOC = UiResources.loadUtf8OrFallback(LookHud.class, "/Common/UI/Custom/Pages/LookBlockHud.ui");

    /**
     * Recorded only for callers through isAttached and setAttached; build never reads it.
     */
    @SuppressWarnings("unused")
    private volatile boolean attached;

    /** Se false il pannello blocco resta nascosto. */
    private volatile boolean blockVisible;
    /**
     * Starts false, like blockVisible, so both panels stay hidden until a caller marks a target;
     * the entity panel also needs entityHudEnabled.
     */
    private volatile boolean entityVisible;
    /** ON/OFF globale del pannello blocco. */
    private volatile boolean blockHudEnabled = true;
    /**
     * Global switch for the entity panel, combined with entityVisible in build; true by default.
     */
    private volatile boolean entityHudEnabled = true;
    /**
     * Sent as-is to the item icon's Visible property, whether or not itemId is set.
     */
    private volatile boolean itemIconVisible;
    /**
     * Empty by default; build sends it only when it is non-empty.
     */
    private volatile String itemId = "";

    /**
     * Text fields start as empty raw messages, so build has a value to send for TextSpans even
     * before any setter runs.
     */
    private volatile Message blockName = Message.raw("");

    private volatile Message blockId = Message.raw("");

    /**
     * Controls the whole meta column; see the note in build about the labels it contains.
     */
    private volatile boolean metaVisible;
    private volatile Message blockState = Message.raw("");
    private volatile Message blockOrigin = Message.raw("");
    private volatile Message blockCategory = Message.raw("");

    /**
     * Drives the mod tag row's Visible property in build.
     */
    private volatile boolean modTagVisible;
    private volatile Message modTagText = Message.raw("");
    private volatile Message entityName = Message.raw("");
    private volatile Message entityId = Message.raw("");
    private volatile Message entityStatus = Message.raw("");

    // Colori testo HUD (hex).
    private volatile String nameColor = "#f8fafc";
    private volatile String idColor = "#4de3fa";
    private volatile String originColor = "#94a3b8";
    private volatile String categoryColor = "#94a3b8";
    private volatile String modTagColor = "#fbbf24";
    private volatile String entityNameColor = "#f8fafc";
    private volatile String entityIdColor = "#4de3fa";
    private volatile String entityStatusColor = "#e8e9eb";

    // Stile testo label HUD (bold/italic).
    private volatile boolean nameBold = true;
    private volatile boolean nameItalic = false;
    private volatile boolean idBold = true;
    private volatile boolean idItalic = false;
    private volatile boolean modTagBold = true;
    private volatile boolean modTagItalic = false;

    private volatile boolean showBlockName = true;
    private volatile boolean showBlockId = true;
    private volatile boolean showBlockOrigin = true;
    private volatile boolean showBlockCategory = true;
    private volatile boolean showModTag = true;
    private volatile boolean showEntityName = true;
    private volatile boolean showEntityId = true;
    private volatile boolean showEntityStatus = true;
    private volatile boolean entityNameBold = true;
    private volatile boolean entityNameItalic = false;
    private volatile boolean entityIdBold = true;
    private volatile boolean entityIdItalic = false;

    /**
     * Null by default, in which case build leaves the document's own root anchor untouched.
     */
    private volatile Anchor rootAnchor;
    /**
     * Multiplier for every size and font that build sets; 1.0 keeps the base constants unchanged.
     */
    private volatile float scale = 1.0f;
    /**
     * Stored and returned for callers; build does not read it.
     */
    private volatile String positionName = "default";

    /**
     * Passes the player reference to CustomUIHud; all display state starts from the field
     * defaults.
     */
    public LookHud(@Nonnull PlayerRef playerRef) {
        super(playerRef);
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean value) {
        this.attached = value;
    }

    public void setName(@Nonnull Message value) {
        this.blockName = value;
    }

    /**
     * Stored as given; an empty id makes build skip the ItemId command.
     */
    public void setItemId(@Nonnull String id) {
        this.itemId = id;
    }

    /**
     * Only one half of the panel's visibility: build shows the block panel when this and
     * blockHudEnabled are both true.
     */
    public void setBlockVisible(boolean value) {
        this.blockVisible = value;
    }

    public void setEntityVisible(boolean value) {
        this.entityVisible = value;
    }

    /**
     * Kept apart from blockVisible so a global off holds across per-target updates: a target
     * setting blockVisible to true still shows nothing while this is false.
     */
    public void setBlockHudEnabled(boolean value) {
        this.blockHudEnabled = value;
    }

    public boolean isBlockHudEnabled() {
        return blockHudEnabled;
    }

    public void setEntityHudEnabled(boolean value) {
        this.entityHudEnabled = value;
    }

    public boolean isEntityHudEnabled() {
        return entityHudEnabled;
    }

    public void setItemIconVisible(boolean visible) {
        this.itemIconVisible = visible;
    }

    public void setBlockId(@Nonnull Message id) {
        this.blockId = id;
    }

    /**
     * Showing the meta column reveals state, origin and category together; origin and category
     * also have their own per-label flags, which build sends too.
     */
    public void setMetaVisible(boolean visible) {
        this.metaVisible = visible;
    }

    public void setBlockState(@Nonnull Message state) {
        this.blockState = state;
    }

    public void setBlockOrigin(@Nonnull Message origin) {
        this.blockOrigin = origin;
    }

    public void setBlockCategory(@Nonnull Message category) {
        this.blockCategory = category;
    }

    public void setModTagVisible(boolean visible) {
        this.modTagVisible = visible;
    }

    public void setModTagText(@Nonnull Message status) {
        this.modTagText = status;
    }

    public void setModTagColor(@Nonnull String hexColor) {
        this.modTagColor = hexColor;
    }

    public void setEntityName(@Nonnull Message name) {
        this.entityName = name;
    }

    public void setEntityId(@Nonnull Message id) {
        this.entityId = id;
    }

    public void setEntityStatus(@Nonnull Message status) {
        this.entityStatus = status;
    }

    public void setEntityNameColor(@Nonnull String hexColor) {
        this.entityNameColor = hexColor;
    }

    public void setEntityIdColor(@Nonnull String hexColor) {
        this.entityIdColor = hexColor;
    }

    public void setEntityStatusColor(@Nonnull String hexColor) {
        this.entityStatusColor = hexColor;
    }

    public void setEntityNameBold(boolean v) {
        this.entityNameBold = v;
    }

    public void setEntityNameItalic(boolean v) {
        this.entityNameItalic = v;
    }

    public void setEntityIdBold(boolean v) {
        this.entityIdBold = v;
    }

    public void setEntityIdItalic(boolean v) {
        this.entityIdItalic = v;
    }

    public void setNameColor(@Nonnull String hexColor) {
        this.nameColor = hexColor;
    }

    public void setIdColor(@Nonnull String hexColor) {
        this.idColor = hexColor;
    }

    public void setOriginColor(@Nonnull String hexColor) {
        this.originColor = hexColor;
    }

    public void setCategoryColor(@Nonnull String hexColor) {
        this.categoryColor = hexColor;
    }

    public void setModTagBold(boolean v) {
        this.modTagBold = v;
    }

    public void setModTagItalic(boolean v) {
        this.modTagItalic = v;
    }

    public void setShowBlockName(boolean v) {
        this.showBlockName = v;
    }

    public void setShowBlockId(boolean v) {
        this.showBlockId = v;
    }

    public boolean isShowBlockId() {
        return this.showBlockId;
    }

    public void setShowBlockOrigin(boolean v) {
        this.showBlockOrigin = v;
    }

    public boolean isShowBlockOrigin() {
        return this.showBlockOrigin;
    }

    public void setShowBlockCategory(boolean v) {
        this.showBlockCategory = v;
    }

    public boolean isShowBlockCategory() {
        return this.showBlockCategory;
    }

    public void setShowModTag(boolean v) {
        this.showModTag = v;
    }

    public boolean isShowModTag() {
        return this.showModTag;
    }

    public void setShowEntityName(boolean v) {
        this.showEntityName = v;
    }

    public void setShowEntityId(boolean v) {
        this.showEntityId = v;
    }

    public boolean isShowEntityId() {
        return this.showEntityId;
    }

    public void setShowEntityStatus(boolean v) {
        this.showEntityStatus = v;
    }

    public boolean isShowEntityStatus() {
        return this.showEntityStatus;
    }

    public void setNameBold(boolean v) {
        this.nameBold = v;
    }

    public void setNameItalic(boolean v) {
        this.nameItalic = v;
    }

    public void setIdBold(boolean v) {
        this.idBold = v;
    }

    public void setIdItalic(boolean v) {
        this.idItalic = v;
    }

    /**
     * Accepts null, which tells build to keep the anchor defined in the document.
     */
    public void setRootAnchor(Anchor a) {
        this.rootAnchor = a;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Not validated; every value passes through scaleInt and scaleFont, whose floors of 1 and 8
     * keep sizes positive even for a zero or negative scale.
     */
    public void setScale(float s) {
        this.scale = s;
    }

    @Nonnull
    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(@Nonnull String positionName) {
        this.positionName = positionName;
    }
    /**
     * Base sizes at scale 1, scaled in build; for example the block panel height 82 becomes 123 at
     * scale 1.5 and 41 at scale 0.5.
     */
    private static final int BASE_BLOCCHIO_HEIGHT = 82;
    private static final int BASE_PANEL_TOP_RIGHT = 64;
    private static final int BASE_META_GAP_TOP = 68;

    private static final int BASE_ENTITY_HEIGHT = 64;
    private static final int BASE_ENTITY_PANEL_TOP_RIGHT = 64;
    private static final int BASE_ENTITY_ICON = 32;
    private static final int BASE_ENTITY_ICON_OFFSET = 14;
    private static final int BASE_NAME_FONT = 16;
    private static final int BASE_ID_FONT = 12;
    private static final int BASE_STATE_FONT = 12;
    private static final int BASE_ORIGIN_FONT = 10;
    private static final int BASE_MOD_FULL_FONT = 10;

    /**
     * Rounds base times scale to the nearest integer and floors the result at 1, so no anchor
     * dimension collapses to zero: base 82 at scale 0.005 gives round(0.41) = 0, raised to 1.
     */
    private static int scaleInt(int base, float scale) {
        return Math.max(1, Math.round(base * scale));
    }

    /**
     * Same rounding as scaleInt but floored at 8 so text stays readable: base 10 at scale 0.5
     * gives 5, raised to 8, while base 16 at scale 1.25 gives 20.
     */
    private static int scaleFont(int base, float scale) {
        return Math.max(8, Math.round(base * scale));
    }

    /**
     * Emits the full HUD state in one pass and rewrites every property from the fields each time,
     * so the output depends only on current field values, not on earlier builds.
     */
    @Override
    protected void build(@Nonnull UICommandBuilder commandBuilder) {
        // Appended first so the selectors that follow refer to elements that this document adds.
        commandBuilder.append(UI_APPEND_PATH);
        if (rootAnchor != null) commandBuilder.setObject("#ProbeHud.Anchor", rootAnchor);

        // Read once into a local so every size in this pass uses the same scale, even if setScale
        // runs meanwhile.
        float s = scale;

        // --- Resize dinamico Anchor ---
        commandBuilder.setObject("#BlocchioLookBlockHud.Anchor", anchorHeight(scaleInt(BASE_BLOCCHIO_HEIGHT, s)));
        // The panel gets only a height here, with left, top and right pinned at 0; base 64 at
        // scale 1.5 gives 96.
        commandBuilder.setObject("#BlocchioPanel.Anchor", anchorLtrh(0, 0, 0, scaleInt(BASE_PANEL_TOP_RIGHT, s)));
        // The left column is a square 4 smaller than the panel height: 60 at scale 1, 90 at scale
        // 1.5.
        commandBuilder.setObject("#BlocchioLeftCol.Anchor", anchorWh(scaleInt(BASE_PANEL_TOP_RIGHT - 4, s), scaleInt(BASE_PANEL_TOP_RIGHT - 4, s)));
        // The block item icon reuses the entity icon constants, so both icons share offset 14 and
        // size 32 at scale 1, or 21 and 48 at scale 1.5.
        commandBuilder.setObject("#BlocchioItemIcon.Anchor", anchorLtwH(scaleInt(BASE_ENTITY_ICON_OFFSET, s), scaleInt(BASE_ENTITY_ICON_OFFSET, s), scaleInt(BASE_ENTITY_ICON, s), scaleInt(BASE_ENTITY_ICON, s)));
        // The mod tag row starts 68 from the left at scale 1 and is 18 tall; at scale 1.5 these
        // become 102 and 27.
        commandBuilder.setObject("#BlocchioModTagRow.Anchor", anchorLtrh(scaleInt(BASE_META_GAP_TOP, s), 0, 0, scaleInt(18, s)));
        // The entity panel height 64 scales the same way as the block panel's 82; at scale 0.5 it
        // becomes 32.
        commandBuilder.setObject("#BlocchioLookEntityHud.Anchor", anchorHeight(scaleInt(BASE_ENTITY_HEIGHT, s)));
        commandBuilder.setObject("#BlocchioEntityLeftCol.Anchor", anchorWh(scaleInt(BASE_ENTITY_PANEL_TOP_RIGHT - 4, s), scaleInt(BASE_ENTITY_PANEL_TOP_RIGHT - 4, s)));
        commandBuilder.setObject("#BlocchioEntityIcon.Anchor", anchorLtwH(scaleInt(BASE_ENTITY_ICON_OFFSET, s), scaleInt(BASE_ENTITY_ICON_OFFSET, s), scaleInt(BASE_ENTITY_ICON, s), scaleInt(BASE_ENTITY_ICON, s)));

        // --- Resize font dinamici (scaleFont, minimo 8) ---
        commandBuilder.set("#BlocchioNameLabel.Style.FontSize", scaleFont(BASE_NAME_FONT, s));
        commandBuilder.set("#BlocchioIdLabel.Style.FontSize", scaleFont(BASE_ID_FONT, s));
        commandBuilder.set("#BlocchioStateLabel.Style.FontSize", scaleFont(BASE_STATE_FONT, s));
        commandBuilder.set("#BlocchioOriginLabel.Style.FontSize", scaleFont(BASE_ORIGIN_FONT, s));
        commandBuilder.set("#BlocchioModFullLabel.Style.FontSize", scaleFont(BASE_MOD_FULL_FONT, s));
        commandBuilder.set("#BlocchioEntityNameLabel.Style.FontSize", scaleFont(BASE_NAME_FONT, s));
        commandBuilder.set("#BlocchioEntityIdLabel.Style.FontSize", scaleFont(BASE_ID_FONT, s));
        commandBuilder.set("#BlocchioEntityStatusLabel.Style.FontSize", scaleFont(BASE_STATE_FONT, s));

        // Stili blocco.
        commandBuilder.set("#BlocchioNameLabel.Style.TextColor", nameColor);
        commandBuilder.set("#BlocchioNameLabel.Style.RenderBold", nameBold);
        commandBuilder.set("#BlocchioNameLabel.Style.RenderItalics", nameItalic);
        commandBuilder.set("#BlocchioNameLabel.Visible", showBlockName);

        commandBuilder.set("#BlocchioIdLabel.Style.TextColor", idColor);
        commandBuilder.set("#BlocchioIdLabel.Style.RenderBold", idBold);
        commandBuilder.set("#BlocchioIdLabel.Style.RenderItalics", idItalic);
        commandBuilder.set("#BlocchioIdLabel.Visible", showBlockId);

        commandBuilder.set("#BlocchioOriginLabel.Style.TextColor", originColor);
        commandBuilder.set("#BlocchioOriginLabel.Visible", showBlockOrigin);
        commandBuilder.set("#BlocchioCategoryLabel.Style.TextColor", categoryColor);
        commandBuilder.set("#BlocchioCategoryLabel.Visible", showBlockCategory);

        commandBuilder.set("#BlocchioModFullLabel.Style.TextColor", modTagColor);
        commandBuilder.set("#BlocchioModFullLabel.Style.RenderBold", modTagBold);
        commandBuilder.set("#BlocchioModFullLabel.Style.RenderItalics", modTagItalic);

        // Stili entita.
        commandBuilder.set("#BlocchioEntityNameLabel.Style.TextColor", entityNameColor);
        commandBuilder.set("#BlocchioEntityNameLabel.Style.RenderBold", entityNameBold);
        commandBuilder.set("#BlocchioEntityNameLabel.Style.RenderItalics", entityNameItalic);
        commandBuilder.set("#BlocchioEntityNameLabel.Visible", showEntityName);

        commandBuilder.set("#BlocchioEntityIdLabel.Style.TextColor", entityIdColor);
        commandBuilder.set("#BlocchioEntityIdLabel.Style.RenderBold", entityIdBold);
        commandBuilder.set("#BlocchioEntityIdLabel.Style.RenderItalics", entityIdItalic);
        commandBuilder.set("#BlocchioEntityIdLabel.Visible", showEntityId);

        commandBuilder.set("#BlocchioEntityStatusLabel.Style.TextColor", entityStatusColor);
        commandBuilder.set("#BlocchioEntityStatusLabel.Visible", showEntityStatus);

        // Each panel appears only when both its per-target flag and its global enable flag are
        // true; with the defaults, both panels are hidden until a visible flag is set.
        commandBuilder.set("#BlocchioLookBlockHud.Visible", blockVisible && blockHudEnabled);
        commandBuilder.set("#BlocchioLookEntityHud.Visible", entityVisible && entityHudEnabled);

        // Visibility is sent every time, while the item id below is sent only when present.
        commandBuilder.set("#BlocchioItemIcon.Visible", itemIconVisible);
        // An empty or null id sends no ItemId command, so the icon keeps the document's value
        // instead of receiving an empty id.
        if (itemId != null && !itemId.isEmpty()) commandBuilder.set("#BlocchioItemIcon.ItemId", itemId);

        // Text is sent even when a label's Visible flag is false, so hiding a label does not clear
        // its content.
        commandBuilder.set("#BlocchioNameLabel.TextSpans", blockName);
        commandBuilder.set("#BlocchioIdLabel.TextSpans", blockId);

        // The meta column's visibility also governs the state, origin and category labels in it.
        commandBuilder.set("#BlocchioMetaCol.Visible", metaVisible);
        commandBuilder.set("#BlocchioStateLabel.TextSpans", blockState);
        commandBuilder.set("#BlocchioOriginLabel.TextSpans", blockOrigin);
        commandBuilder.set("#BlocchioCategoryLabel.TextSpans", blockCategory);

        // Row visibility comes from modTagVisible alone; the label's text and style are still sent
        // while the row is hidden.
        commandBuilder.set("#BlocchioModTagRow.Visible", modTagVisible);
        commandBuilder.set("#BlocchioModFullLabel.TextSpans", modTagText);

        commandBuilder.set("#BlocchioEntityNameLabel.TextSpans", entityName);
        commandBuilder.set("#BlocchioEntityIdLabel.TextSpans", entityId);
        commandBuilder.set("#BlocchioEntityStatusLabel.TextSpans", entityStatus);
    }

    /**
     * Sets only the height; the other edges stay unset on the new Anchor.
     */
    private static Anchor anchorHeight(int h) {
        Anchor a = new Anchor();
        a.setHeight(Value.of(h));
        return a;
    }

    /**
     * Width and height only, used for the fixed-size left columns.
     */
    private static Anchor anchorWh(int w, int h) {
        Anchor a = new Anchor();
        a.setWidth(Value.of(w));
        a.setHeight(Value.of(h));
        return a;
    }

    /**
     * Left, top, right and height, with width left unset.
     */
    private static Anchor anchorLtrh(int l, int t, int r, int h) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(l));
        a.setTop(Value.of(t));
        a.setRight(Value.of(r));
        a.setHeight(Value.of(h));
        return a;
    }

    /**
     * Left, top, width and height, used for the icons, which need both a fixed position and a
     * fixed size.
     */
    private static Anchor anchorLtwH(int l, int t, int w, int h) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(l));
        a.setTop(Value.of(t));
        a.setWidth(Value.of(w));
        a.setHeight(Value.of(h));
        return a;
    }
}
