/*
 * Runs a per-player settings page for two look-at HUD panels, one for blocks and one for entities,
 * with a mock preview of both inside the page. The constructor copies the player's saved settings
 * from LookHudService into fields. build loads the page layout, writes those fields into the
 * widgets, fills the dropdowns, draws the preview and binds every button, checkbox and dropdown to
 * an event. Each event arrives as an EditorData decoded by EditorData.CODEC, and handleDataEvent
 * picks a branch from its Action key: close, fold a section, reset, apply, or live preview. Only
 * Apply and Reset call the service; the other branches change page state and redraw part of the
 * page.
 */
package org.quarilor.plugin.gui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import javax.annotation.Nonnull;

import org.quarilor.plugin.hud.LookHudService;

/**
 * Keeps one field per HUD setting, mirroring the widget of the same name, plus eight page-only
 * flags for which settings sections are unfolded. The setting fields start from the service
 * snapshot and change only through Reset, Apply or LivePreview events. A maintainer adding a
 * setting must touch the constructor, build, the Reset branch, the Apply event payload and branch,
 * and EditorData with its codec; a missed spot leaves the widget, the preview and the saved value
 * out of step.
 */
public class BlocchioConfigGui extends InteractiveCustomUIPage<BlocchioConfigGui.EditorData> {
    /**
     * Shared service that holds and stores the per-player settings; the page reads snapshots from
     * it and writes through its update methods, and never creates or replaces it.
     */
    private final LookHudService service;
    /**
     * Position preset key as matched against the position dropdown entries ("default", "top_left",
     * "top_right", "bottom_left"); it is shown in the dropdown but does not affect the preview
     * layout.
     */
    private String position;
    /**
     * Size preset key; scaleForSize turns it into the preview scale, so "small" gives 0.9, "large"
     * gives 1.2 and any other text, "medium" included, gives 1.0.
     */
    private String size;
    /**
     * Range values feed the sliders and the service only; no preview element uses them, and
     * LivePreview events never change them.
     */
    private int blockRange;
    private int entityRange;
    /**
     * Color strings are passed unchanged to the color pickers, the preview labels and the service;
     * the page does no parsing or checking of their format.
     */
    private String nameColor;
    private String idColor;
    private String originColor;
    /**
     * Checkbox-backed flags; LivePreview events can update every one of them, so the preview
     * follows each checkbox click before Apply.
     */
    private boolean blockHudEnabled;
    private boolean entityHudEnabled;
    private boolean showBlockId;
    private boolean showEntityId;
    private boolean showBlockOrigin;
    private boolean showBlockCategory;
    private boolean showEntityStatus;
    private String categoryColor;
    private boolean modTagEnabled;
    private String modTagColor;
    private boolean modTagBold;
    private boolean modTagItalic;
    private String entityNameColor;
    private String entityIdColor;
    private String entityStatusColor;
    private boolean entityNameBold;
    private boolean entityNameItalic;
    private boolean entityIdBold;
    private boolean entityIdItalic;
    private boolean nameBold;
    private boolean nameItalic;
    private boolean idBold;
    private boolean idItalic;
    /**
     * Fold state of each settings section, used only on this page: it is never sent to the
     * service, starts open for every new page, and Reset forces all eight back to open.
     */
    private boolean nameSectionOpen = true;
    private boolean idSectionOpen = true;
    private boolean originSectionOpen = true;
    private boolean categorySectionOpen = true;
    private boolean modTagSectionOpen = true;
    private boolean entityNameSectionOpen = true;
    private boolean entityIdSectionOpen = true;
    private boolean entityStatusSectionOpen = true;

    /**
     * Builds the payload shared by every checkbox ValueChanged binding, so a click on any one
     * checkbox reports the current value of all 18 checkboxes and the preview can be redrawn from
     * a full set. Each @-key matches an EditorData codec key, and its paired string names the
     * widget property whose value fills that field. A new object is built on each call, so
     * bindings do not share one instance. Color pickers, sliders and dropdowns are not in this
     * payload.
     */
    @Nonnull
    private static EventData livePreviewCheckboxEventData() {
        return new EventData()
                .append("Action", "LivePreview")
                .append("@BlockHudEnabled", "#BlockHudEnabledCheckBox.Value")
                .append("@EntityHudEnabled", "#EntityHudEnabledCheckBox.Value")
                .append("@ShowBlockId", "#ShowBlockIdCheckBox.Value")
                .append("@ShowEntityId", "#ShowEntityIdCheckBox.Value")
                .append("@ShowBlockOrigin", "#ShowBlockOriginCheckBox.Value")
                .append("@ShowBlockCategory", "#ShowBlockCategoryCheckBox.Value")
                .append("@ShowEntityStatus", "#ShowEntityStatusCheckBox.Value")
                .append("@ModTagEnabled", "#ModTagEnabledCheckBox.Value")
                .append("@ModTagBold", "#ModTagBoldRowCheckBox.Value")
                .append("@ModTagItalic", "#ModTagItalicRowCheckBox.Value")
                .append("@EntityNameBold", "#EntityNameBoldRowCheckBox.Value")
                .append("@EntityNameItalic", "#EntityNameItalicRowCheckBox.Value")
                .append("@EntityIdBold", "#EntityIdBoldRowCheckBox.Value")
                .append("@EntityIdItalic", "#EntityIdItalicRowCheckBox.Value")
                .append("@NameBold", "#NameBoldRowCheckBox.Value")
                .append("@NameItalic", "#NameItalicRowCheckBox.Value")
                .append("@IdBold", "#IdBoldRowCheckBox.Value")
                .append("@IdItalic", "#IdItalicRowCheckBox.Value");
    }

    /**
     * Reads one StyleSnapshot at open time and copies every setting field from it, so the page
     * edits a local copy until Apply writes back.
     */
    public BlocchioConfigGui(@Nonnull PlayerRef playerRef, @Nonnull LookHudService service) {
        // CanDismiss sets the page lifetime, and EditorData.CODEC is what the base class uses to
        // turn incoming event payloads into the EditorData passed to handleDataEvent.
        super(playerRef, CustomPageLifetime.CanDismiss, EditorData.CODEC);
        this.service = service;
        // Snapshot is taken for the page's own player; the fields below must cover every setting
        // because build and applyPreview read them without null checks.
        LookHudService.StyleSnapshot snapshot = service.getStyleSnapshot(playerRef);
        this.position = snapshot.position();
        this.size = snapshot.size();
        this.blockRange = snapshot.blockRange();
        this.entityRange = snapshot.entityRange();
        this.blockHudEnabled = snapshot.blockHudEnabled();
        this.entityHudEnabled = snapshot.entityHudEnabled();
        this.showBlockId = snapshot.showBlockId();
        this.showEntityId = snapshot.showEntityId();
        this.showBlockOrigin = snapshot.showBlockOrigin();
        this.showBlockCategory = snapshot.showBlockCategory();
        this.showEntityStatus = snapshot.showEntityStatus();
        this.nameColor = snapshot.nameColor();
        this.idColor = snapshot.idColor();
        this.originColor = snapshot.originColor();
        this.categoryColor = snapshot.categoryColor();
        this.modTagEnabled = snapshot.modTagEnabled();
        this.modTagColor = snapshot.modTagColor();
        this.modTagBold = snapshot.modTagBold();
        this.modTagItalic = snapshot.modTagItalic();
        this.entityNameColor = snapshot.entityNameColor();
        this.entityIdColor = snapshot.entityIdColor();
        this.entityStatusColor = snapshot.entityStatusColor();
        this.entityNameBold = snapshot.entityNameBold();
        this.entityNameItalic = snapshot.entityNameItalic();
        this.entityIdBold = snapshot.entityIdBold();
        this.entityIdItalic = snapshot.entityIdItalic();
        this.nameBold = snapshot.nameBold();
        this.nameItalic = snapshot.nameItalic();
        this.idBold = snapshot.idBold();
        this.idItalic = snapshot.idItalic();
    }

    /**
     * Redraws the mock HUDs inside the page from the current fields: scaled anchors and font sizes
     * first, then visibility from the enable and show flags, fixed sample texts, then colors and
     * bold/italic styles. It sets properties on elements that must already exist, so it is only
     * valid after the layout was appended in build or on the live page. Position is not used here,
     * so the preview never moves when the position preset changes.
     */
    private void applyPreview(@Nonnull UICommandBuilder cmd) {
        // One scale factor from the size preset drives every dimension below, for example "large"
        // gives 1.2, so the block HUD height 82 becomes round(98.4) = 98 and the item icon 32
        // becomes 38.
        float sc = scaleForSize(this.size);
        // Block panel height is 82 at scale 1.0; with "small" it is round(82 × 0.9) = round(73.8)
        // = 74.
        cmd.setObject("#BlocchioLookBlockHud.Anchor", anchorHeight(scaleInt(82, sc)));
        // Panel fills the block HUD width (left and right 0) with a height of 64 scaled, leaving
        // the taller block HUD room for the mod tag row.
        cmd.setObject("#BlocchioPanel.Anchor", anchorLtrh(0, 0, 0, scaleInt(64, sc)));
        cmd.setObject("#BlocchioLeftCol.Anchor", anchorWh(scaleInt(60, sc), scaleInt(60, sc)));
        // Icon offset and size scale together, so at 0.9 the 14-pixel inset becomes 13 and the
        // 32-pixel icon 29, keeping it near the center of the 54-pixel left column.
        cmd.setObject("#BlocchioItemIcon.Anchor", anchorLtwH(scaleInt(14, sc), scaleInt(14, sc), scaleInt(32, sc), scaleInt(32, sc)));
        // Mod tag row starts at 68 scaled from the left, just past the 60-wide left column, and
        // stretches to the right edge.
        cmd.setObject("#BlocchioModTagRow.Anchor", anchorLtrh(scaleInt(68, sc), 0, 0, scaleInt(18, sc)));
        cmd.setObject("#BlocchioLookEntityHud.Anchor", anchorHeight(scaleInt(64, sc)));
        cmd.setObject("#BlocchioEntityLeftCol.Anchor", anchorWh(scaleInt(60, sc), scaleInt(60, sc)));
        cmd.setObject("#BlocchioEntityIcon.Anchor", anchorLtwH(scaleInt(14, sc), scaleInt(14, sc), scaleInt(32, sc), scaleInt(32, sc)));

        // Font sizes use scaleFont, which never goes below 8; 10 at "small" gives 9 and 16 at
        // "large" gives round(19.2) = 19.
        cmd.set("#BlocchioNameLabel.Style.FontSize", scaleFont(16, sc));
        cmd.set("#BlocchioIdLabel.Style.FontSize", scaleFont(12, sc));
        cmd.set("#BlocchioStateLabel.Style.FontSize", scaleFont(12, sc));
        cmd.set("#BlocchioOriginLabel.Style.FontSize", scaleFont(10, sc));
        cmd.set("#BlocchioModFullLabel.Style.FontSize", scaleFont(10, sc));
        cmd.set("#BlocchioEntityNameLabel.Style.FontSize", scaleFont(16, sc));
        cmd.set("#BlocchioEntityIdLabel.Style.FontSize", scaleFont(12, sc));
        cmd.set("#BlocchioEntityStatusLabel.Style.FontSize", scaleFont(12, sc));

        // Whole HUD panels follow the enable checkboxes, so turning a HUD off hides its entire
        // preview, including labels whose own show flags are on.
        cmd.set("#BlocchioLookBlockHud.Visible", this.blockHudEnabled);
        cmd.set("#BlocchioLookEntityHud.Visible", this.entityHudEnabled);

        // Fixed sample content stands in for a real looked-at block or entity; only visibility and
        // style come from the settings.
        cmd.set("#BlocchioItemIcon.Visible", true);
        cmd.set("#BlocchioNameLabel.Text", "Debug cat");
        cmd.set("#BlocchioIdLabel.Text", "debug_cat");
        cmd.set("#BlocchioIdLabel.Visible", this.showBlockId);
        cmd.set("#BlocchioMetaCol.Visible", true);
        // State label is always hidden and emptied in the preview, since no setting controls it.
        cmd.set("#BlocchioStateLabel.Visible", false);
        cmd.set("#BlocchioStateLabel.Text", "");
        cmd.set("#BlocchioOriginLabel.Text", "modded");
        cmd.set("#BlocchioCategoryLabel.Text", "CAT");
        // Origin and category labels follow their own show flags independently of each other.
        cmd.set("#BlocchioOriginLabel.Visible", this.showBlockOrigin);
        cmd.set("#BlocchioCategoryLabel.Visible", this.showBlockCategory);
        cmd.set("#BlocchioModTagRow.Visible", this.modTagEnabled);
        cmd.set("#BlocchioModFullLabel.Text", "MOD: fancy cat NYA");
        cmd.set("#BlocchioEntityNameLabel.Text", "I'm an entity :D");
        cmd.set("#BlocchioEntityIdLabel.Text", "#2031");
        cmd.set("#BlocchioEntityIdLabel.Visible", this.showEntityId);
        cmd.set("#BlocchioEntityStatusLabel.Text", "Entity");
        cmd.set("#BlocchioEntityStatusLabel.Visible", this.showEntityStatus);

        // Text styles are pushed last; only the name, id and mod tag labels (and the entity name
        // and id labels) get bold and italic, while origin, category and entity status get a color
        // only.
        cmd.set("#BlocchioNameLabel.Style.TextColor", this.nameColor);
        cmd.set("#BlocchioNameLabel.Style.RenderBold", this.nameBold);
        cmd.set("#BlocchioNameLabel.Style.RenderItalics", this.nameItalic);
        cmd.set("#BlocchioIdLabel.Style.TextColor", this.idColor);
        cmd.set("#BlocchioIdLabel.Style.RenderBold", this.idBold);
        cmd.set("#BlocchioIdLabel.Style.RenderItalics", this.idItalic);
        cmd.set("#BlocchioOriginLabel.Style.TextColor", this.originColor);
        cmd.set("#BlocchioCategoryLabel.Style.TextColor", this.categoryColor);
        cmd.set("#BlocchioModFullLabel.Style.TextColor", this.modTagColor);
        cmd.set("#BlocchioModFullLabel.Style.RenderBold", this.modTagBold);
        cmd.set("#BlocchioModFullLabel.Style.RenderItalics", this.modTagItalic);
        cmd.set("#BlocchioEntityNameLabel.Style.TextColor", this.entityNameColor);
        cmd.set("#BlocchioEntityNameLabel.Style.RenderBold", this.entityNameBold);
        cmd.set("#BlocchioEntityNameLabel.Style.RenderItalics", this.entityNameItalic);
        cmd.set("#BlocchioEntityIdLabel.Style.TextColor", this.entityIdColor);
        cmd.set("#BlocchioEntityIdLabel.Style.RenderBold", this.entityIdBold);
        cmd.set("#BlocchioEntityIdLabel.Style.RenderItalics", this.entityIdItalic);
        cmd.set("#BlocchioEntityStatusLabel.Style.TextColor", this.entityStatusColor);
    }

    /**
     * Pushes the fold state of all eight sections at once, even when only one changed, so the
     * toggle branches can call it without knowing the others.
     */
    private void applySectionVisibility(@Nonnull UICommandBuilder cmd) {
        cmd.set("#NameSectionContent.Visible", this.nameSectionOpen);
        cmd.set("#IdSectionContent.Visible", this.idSectionOpen);
        cmd.set("#OriginSectionContent.Visible", this.originSectionOpen);
        cmd.set("#CategorySectionContent.Visible", this.categorySectionOpen);
        cmd.set("#ModTagSectionContent.Visible", this.modTagSectionOpen);
        cmd.set("#EntityNameSectionContent.Visible", this.entityNameSectionOpen);
        cmd.set("#EntityIdSectionContent.Visible", this.entityIdSectionOpen);
        cmd.set("#EntityStatusSectionContent.Visible", this.entityStatusSectionOpen);

        // Each header shows exactly one arrow: the up arrow while the section is open, the down
        // arrow while it is folded.
        cmd.set("#NameArrowUp.Visible", this.nameSectionOpen);
        cmd.set("#NameArrowDown.Visible", !this.nameSectionOpen);
        cmd.set("#IdArrowUp.Visible", this.idSectionOpen);
        cmd.set("#IdArrowDown.Visible", !this.idSectionOpen);
        cmd.set("#OriginArrowUp.Visible", this.originSectionOpen);
        cmd.set("#OriginArrowDown.Visible", !this.originSectionOpen);
        cmd.set("#CategoryArrowUp.Visible", this.categorySectionOpen);
        cmd.set("#CategoryArrowDown.Visible", !this.categorySectionOpen);
        cmd.set("#ModTagArrowUp.Visible", this.modTagSectionOpen);
        cmd.set("#ModTagArrowDown.Visible", !this.modTagSectionOpen);
        cmd.set("#EntityNameArrowUp.Visible", this.entityNameSectionOpen);
        cmd.set("#EntityNameArrowDown.Visible", !this.entityNameSectionOpen);
        cmd.set("#EntityIdArrowUp.Visible", this.entityIdSectionOpen);
        cmd.set("#EntityIdArrowDown.Visible", !this.entityIdSectionOpen);
        cmd.set("#EntityStatusArrowUp.Visible", this.entityStatusSectionOpen);
        cmd.set("#EntityStatusArrowDown.Visible", !this.entityStatusSectionOpen);
    }

    /**
     * Rebuilds the position entries on every call and then selects the current value; the entries
     * must be set before the value so the selection has matching items.
     */
    private void applyPositionDropdown(@Nonnull UICommandBuilder cmd) {
        ObjectArrayList<DropdownEntryInfo> entries = new ObjectArrayList<>();
        // Each entry pairs a display label with the key stored in position and sent back in the
        // @Position payload.
        entries.add(new DropdownEntryInfo(LocalizableString.fromString("Default"), "default"));
        entries.add(new DropdownEntryInfo(LocalizableString.fromString("Top Left"), "top_left"));
        entries.add(new DropdownEntryInfo(LocalizableString.fromString("Top Right"), "top_right"));
        entries.add(new DropdownEntryInfo(LocalizableString.fromString("Bottom Left"), "bottom_left"));
        // Entries list is created fresh each call, so repeated calls from Apply or Reset replace
        // the list rather than add to it.
        cmd.set("#PosDropdown.Entries", entries);
        cmd.set("#PosDropdown.Value", this.position);
    }

    /**
     * Same pattern as the position dropdown: three fixed keys, then the current size selected.
     */
    private void applySizeDropdown(@Nonnull UICommandBuilder cmd) {
        ObjectArrayList<DropdownEntryInfo> entries = new ObjectArrayList<>();
        entries.add(new DropdownEntryInfo(LocalizableString.fromString("Small"), "small"));
        entries.add(new DropdownEntryInfo(LocalizableString.fromString("Medium"), "medium"));
        entries.add(new DropdownEntryInfo(LocalizableString.fromString("Large"), "large"));
        cmd.set("#SizeDropdown.Entries", entries);
        cmd.set("#SizeDropdown.Value", this.size);
    }

    /**
     * Maps the size key to a float scale, ignoring surrounding spaces and letter case, so " Large
     * " and "large" both give 1.2. Only "small" and "large" are matched; "medium", an empty string
     * and any unknown key fall to 1.0. The argument must not be null because trim is called on it
     * directly.
     */
    private static float scaleForSize(@Nonnull String size) {
        String s = size.trim().toLowerCase();
        switch (s) {
            case "small":
                return 0.9F;
            case "large":
                return 1.2F;
            default:
                return 1.0F;
        }
    }

    /**
     * Rounds base × scale to the nearest int and never returns less than 1, so no anchor size
     * collapses to 0; for example 18 × 1.2 = 21.6 gives 22.
     */
    private static int scaleInt(int base, float scale) {
        return Math.max(1, Math.round(base * scale));
    }

    /**
     * Same rounding as scaleInt but with a floor of 8, for example 12 × 0.9 = 10.8 gives 11, and
     * any base small enough to round under 8 is held at 8.
     */
    private static int scaleFont(int base, float scale) {
        return Math.max(8, Math.round(base * scale));
    }

    /**
     * Anchor with only a height; the other edges are left unset on the new Anchor.
     */
    private static Anchor anchorHeight(int height) {
        Anchor a = new Anchor();
        a.setHeight(Value.of(height));
        return a;
    }

    /**
     * Anchor with width and height only, for fixed-size boxes such as the 60 × 60 left columns.
     */
    private static Anchor anchorWh(int width, int height) {
        Anchor a = new Anchor();
        a.setWidth(Value.of(width));
        a.setHeight(Value.of(height));
        return a;
    }

    /**
     * Anchor pinned to left, top and right with a fixed height, so the box stretches with its
     * parent's width.
     */
    private static Anchor anchorLtrh(int left, int top, int right, int height) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(left));
        a.setTop(Value.of(top));
        a.setRight(Value.of(right));
        a.setHeight(Value.of(height));
        return a;
    }

    /**
     * Anchor with a fixed left and top offset plus fixed width and height, used for icons placed
     * inside their columns.
     */
    private static Anchor anchorLtwH(int left, int top, int width, int height) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(left));
        a.setTop(Value.of(top));
        a.setWidth(Value.of(width));
        a.setHeight(Value.of(height));
        return a;
    }

    /**
     * Builds the first page view: layout, widget values, dropdowns, preview and section folds,
     * then event bindings. Every binding sends an Action key that handleDataEvent dispatches on.
     * Buttons use Activating, while checkboxes and dropdowns use ValueChanged so the preview
     * reacts before Apply. Sliders and color pickers have no ValueChanged binding, so their
     * changes reach the page only when Apply is pressed.
     */
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
        // Layout must be appended first; every set below addresses elements defined in this file.
        cmd.append("Pages/Blocchio_Config.ui");

        // Widgets are filled from the fields so the page opens showing the saved settings; the
        // Reset branch repeats this same list.
        cmd.set("#BlockRangeSlider.Value", this.blockRange);
        cmd.set("#EntityRangeSlider.Value", this.entityRange);
        cmd.set("#NameColorPicker.Color", this.nameColor);
        cmd.set("#IdColorPicker.Color", this.idColor);
        cmd.set("#OriginColorPicker.Color", this.originColor);

        cmd.set("#BlockHudEnabledCheckBox.Value", this.blockHudEnabled);
        cmd.set("#EntityHudEnabledCheckBox.Value", this.entityHudEnabled);
        cmd.set("#ShowBlockIdCheckBox.Value", this.showBlockId);
        cmd.set("#ShowEntityIdCheckBox.Value", this.showEntityId);
        cmd.set("#ShowBlockOriginCheckBox.Value", this.showBlockOrigin);
        cmd.set("#ShowBlockCategoryCheckBox.Value", this.showBlockCategory);
        cmd.set("#ShowEntityStatusCheckBox.Value", this.showEntityStatus);
        cmd.set("#CategoryColorPicker.Color", this.categoryColor);
        cmd.set("#ModTagEnabledCheckBox.Value", this.modTagEnabled);
        cmd.set("#ModTagColorPicker.Color", this.modTagColor);
        cmd.set("#ModTagBoldRowCheckBox.Value", this.modTagBold);
        cmd.set("#ModTagItalicRowCheckBox.Value", this.modTagItalic);
        cmd.set("#EntityNameColorPicker.Color", this.entityNameColor);
        cmd.set("#EntityNameBoldRowCheckBox.Value", this.entityNameBold);
        cmd.set("#EntityNameItalicRowCheckBox.Value", this.entityNameItalic);
        cmd.set("#EntityIdColorPicker.Color", this.entityIdColor);
        cmd.set("#EntityIdBoldRowCheckBox.Value", this.entityIdBold);
        cmd.set("#EntityIdItalicRowCheckBox.Value", this.entityIdItalic);
        cmd.set("#EntityStatusColorPicker.Color", this.entityStatusColor);

        cmd.set("#NameBoldRowCheckBox.Value", this.nameBold);
        cmd.set("#NameItalicRowCheckBox.Value", this.nameItalic);
        cmd.set("#IdBoldRowCheckBox.Value", this.idBold);
        cmd.set("#IdItalicRowCheckBox.Value", this.idItalic);

        // Dropdowns are filled before the preview; the preview does not read them, but both must
        // exist before the page is shown.
        applyPositionDropdown(cmd);
        applySizeDropdown(cmd);
        applyPreview(cmd);
        applySectionVisibility(cmd);

        // Close and the eight section toggles send only an Action, so every other EditorData field
        // decodes as null for these events.
        events.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton", EventData.of("Action", "Close"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#NameSectionToggle", EventData.of("Action", "ToggleName"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#IdSectionToggle", EventData.of("Action", "ToggleId"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#OriginSectionToggle", EventData.of("Action", "ToggleOrigin"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#CategorySectionToggle", EventData.of("Action", "ToggleCategory"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ModTagSectionToggle", EventData.of("Action", "ToggleModTag"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#EntityNameSectionToggle", EventData.of("Action", "ToggleEntityName"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#EntityIdSectionToggle", EventData.of("Action", "ToggleEntityId"), false);
        events.addEventBinding(CustomUIEventBindingType.Activating, "#EntityStatusSectionToggle", EventData.of("Action", "ToggleEntityStatus"), false);
        // Apply gathers every widget value in one payload, using the same @-keys as EditorData, so
        // handleDataEvent can take the full form state from one event. Any key left out here would
        // leave that setting unchanged on Apply.
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ApplyButton",
                new EventData()
                        .append("Action", "Apply")
                        .append("@Position", "#PosDropdown.Value")
                        .append("@Size", "#SizeDropdown.Value")
                        .append("@BlockRange", "#BlockRangeSlider.Value")
                        .append("@EntityRange", "#EntityRangeSlider.Value")
                        .append("@BlockHudEnabled", "#BlockHudEnabledCheckBox.Value")
                        .append("@EntityHudEnabled", "#EntityHudEnabledCheckBox.Value")
                        .append("@ShowBlockId", "#ShowBlockIdCheckBox.Value")
                        .append("@ShowEntityId", "#ShowEntityIdCheckBox.Value")
                        .append("@ShowBlockOrigin", "#ShowBlockOriginCheckBox.Value")
                        .append("@ShowBlockCategory", "#ShowBlockCategoryCheckBox.Value")
                        .append("@ShowEntityStatus", "#ShowEntityStatusCheckBox.Value")
                        .append("@NameColor", "#NameColorPicker.Color")
                        .append("@IdColor", "#IdColorPicker.Color")
                        .append("@OriginColor", "#OriginColorPicker.Color")
                        .append("@CategoryColor", "#CategoryColorPicker.Color")
                        .append("@ModTagEnabled", "#ModTagEnabledCheckBox.Value")
                        .append("@ModTagColor", "#ModTagColorPicker.Color")
                        .append("@ModTagBold", "#ModTagBoldRowCheckBox.Value")
                        .append("@ModTagItalic", "#ModTagItalicRowCheckBox.Value")
                        .append("@EntityNameColor", "#EntityNameColorPicker.Color")
                        .append("@EntityIdColor", "#EntityIdColorPicker.Color")
                        .append("@EntityStatusColor", "#EntityStatusColorPicker.Color")
                        .append("@EntityNameBold", "#EntityNameBoldRowCheckBox.Value")
                        .append("@EntityNameItalic", "#EntityNameItalicRowCheckBox.Value")
                        .append("@EntityIdBold", "#EntityIdBoldRowCheckBox.Value")
                        .append("@EntityIdItalic", "#EntityIdItalicRowCheckBox.Value")
                        .append("@NameBold", "#NameBoldRowCheckBox.Value")
                        .append("@NameItalic", "#NameItalicRowCheckBox.Value")
                        .append("@IdBold", "#IdBoldRowCheckBox.Value")
                        .append("@IdItalic", "#IdItalicRowCheckBox.Value"),
                false
        );

        // One ValueChanged binding per checkbox, each with the full checkbox payload from
        // livePreviewCheckboxEventData.
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#BlockHudEnabledCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#EntityHudEnabledCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ShowBlockIdCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ShowEntityIdCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ShowBlockOriginCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ShowBlockCategoryCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ShowEntityStatusCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ModTagEnabledCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ModTagBoldRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ModTagItalicRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#EntityNameBoldRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#EntityNameItalicRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#EntityIdBoldRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#EntityIdItalicRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#NameBoldRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#NameItalicRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#IdBoldRowCheckBox", livePreviewCheckboxEventData(), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#IdItalicRowCheckBox", livePreviewCheckboxEventData(), false);

        // Dropdown previews send only their own value; position is stored but the preview layout
        // does not use it, while a size change rescales the preview at once.
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#PosDropdown",
                new EventData()
                        .append("Action", "LivePreview")
                        .append("@Position", "#PosDropdown.Value"),
                false
        );

        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SizeDropdown",
                new EventData()
                        .append("Action", "LivePreview")
                        .append("@Size", "#SizeDropdown.Value"),
                false
        );

        // Reset sends only an Action; the defaults come from the service, not from the page.
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ResetButton", EventData.of("Action", "Reset"), false);
    }

    /**
     * Handles one decoded event at a time. Name and id colors and name and id bold/italic are
     * copied from any event that carries them before the Action is examined, so LivePreview
     * checkbox events already set nameBold through idItalic here. The Action then selects one
     * branch, each of which ends with a return. An event with no Action, or an Action with no
     * matching branch, changes only those fields and sends nothing back.
     */
    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull EditorData data) {
        // Base class handling runs first, before any page field is changed.
        super.handleDataEvent(ref, store, data);

        boolean changedStyle = false;

        // Only non-null values overwrite a field, so a payload that lacks a key leaves the current
        // setting in place.
        if (data.nameColor != null) {
            this.nameColor = data.nameColor;
            changedStyle = true;
        }
        if (data.idColor != null) {
            this.idColor = data.idColor;
            changedStyle = true;
        }
        if (data.originColor != null) {
            this.originColor = data.originColor;
            changedStyle = true;
        }
        if (data.nameBold != null) {
            this.nameBold = data.nameBold;
            changedStyle = true;
        }
        if (data.nameItalic != null) {
            this.nameItalic = data.nameItalic;
            changedStyle = true;
        }
        if (data.idBold != null) {
            this.idBold = data.idBold;
            changedStyle = true;
        }
        if (data.idItalic != null) {
            this.idItalic = data.idItalic;
            changedStyle = true;
        }

        // Actions are compared with exact, case-sensitive equals; "close" would match nothing and
        // fall through silently.
        if (data.action != null) {
            // Close returns at once, after any top-of-method field copies have already happened.
            if (data.action.equals("Close")) {
                this.close();
                return;
            }

            // Each toggle flips one fold flag and sends only the section visibility; the preview
            // and the widget values are left untouched.
            if (data.action.equals("ToggleName")) {
                this.nameSectionOpen = !this.nameSectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                // Partial update built from a new UICommandBuilder, changing only the properties
                // set on it.
                this.sendUpdate(cmd, null, false);
                return;
            }

            if (data.action.equals("ToggleId")) {
                this.idSectionOpen = !this.idSectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            if (data.action.equals("ToggleOrigin")) {
                this.originSectionOpen = !this.originSectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            if (data.action.equals("ToggleCategory")) {
                this.categorySectionOpen = !this.categorySectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            if (data.action.equals("ToggleModTag")) {
                this.modTagSectionOpen = !this.modTagSectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            if (data.action.equals("ToggleEntityName")) {
                this.entityNameSectionOpen = !this.entityNameSectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            if (data.action.equals("ToggleEntityId")) {
                this.entityIdSectionOpen = !this.entityIdSectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            if (data.action.equals("ToggleEntityStatus")) {
                this.entityStatusSectionOpen = !this.entityStatusSectionOpen;
                UICommandBuilder cmd = new UICommandBuilder();
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            // Reset asks the service to restore the defaults first, then reads a new snapshot. The
            // order matters: reading before resetting would load the old values back into the
            // page.
            if (data.action.equals("Reset")) {
                this.service.resetToDefaults(this.playerRef);

                // All setting fields are reloaded from the snapshot, replacing any unsaved edits
                // the page held.
                LookHudService.StyleSnapshot snapshot = this.service.getStyleSnapshot(this.playerRef);
                this.position = snapshot.position();
                this.size = snapshot.size();
                this.blockRange = snapshot.blockRange();
                this.entityRange = snapshot.entityRange();
                this.blockHudEnabled = snapshot.blockHudEnabled();
                this.entityHudEnabled = snapshot.entityHudEnabled();
                this.showBlockId = snapshot.showBlockId();
                this.showEntityId = snapshot.showEntityId();
                this.showBlockOrigin = snapshot.showBlockOrigin();
                this.showBlockCategory = snapshot.showBlockCategory();
                this.showEntityStatus = snapshot.showEntityStatus();
                this.nameColor = snapshot.nameColor();
                this.idColor = snapshot.idColor();
                this.originColor = snapshot.originColor();
                this.categoryColor = snapshot.categoryColor();
                this.modTagEnabled = snapshot.modTagEnabled();
                this.modTagColor = snapshot.modTagColor();
                this.modTagBold = snapshot.modTagBold();
                this.modTagItalic = snapshot.modTagItalic();
                this.entityNameColor = snapshot.entityNameColor();
                this.entityIdColor = snapshot.entityIdColor();
                this.entityStatusColor = snapshot.entityStatusColor();
                this.entityNameBold = snapshot.entityNameBold();
                this.entityNameItalic = snapshot.entityNameItalic();
                this.entityIdBold = snapshot.entityIdBold();
                this.entityIdItalic = snapshot.entityIdItalic();
                this.nameBold = snapshot.nameBold();
                this.nameItalic = snapshot.nameItalic();
                this.idBold = snapshot.idBold();
                this.idItalic = snapshot.idItalic();

                // Every section is unfolded again so the player sees all restored values.
                this.nameSectionOpen = true;
                this.idSectionOpen = true;
                this.originSectionOpen = true;
                this.categorySectionOpen = true;
                this.modTagSectionOpen = true;
                this.entityNameSectionOpen = true;
                this.entityIdSectionOpen = true;
                this.entityStatusSectionOpen = true;

                // Widget values must be pushed here as well, because the sliders, pickers and
                // checkboxes still show the player's old edits; setting only the preview would
                // leave the form and the preview out of step.
                UICommandBuilder cmd = new UICommandBuilder();
                cmd.set("#BlockRangeSlider.Value", this.blockRange);
                cmd.set("#EntityRangeSlider.Value", this.entityRange);
                cmd.set("#NameColorPicker.Color", this.nameColor);
                cmd.set("#IdColorPicker.Color", this.idColor);
                cmd.set("#OriginColorPicker.Color", this.originColor);

                cmd.set("#BlockHudEnabledCheckBox.Value", this.blockHudEnabled);
                cmd.set("#EntityHudEnabledCheckBox.Value", this.entityHudEnabled);
                cmd.set("#ShowBlockIdCheckBox.Value", this.showBlockId);
                cmd.set("#ShowEntityIdCheckBox.Value", this.showEntityId);
                cmd.set("#ShowBlockOriginCheckBox.Value", this.showBlockOrigin);
                cmd.set("#ShowBlockCategoryCheckBox.Value", this.showBlockCategory);
                cmd.set("#ShowEntityStatusCheckBox.Value", this.showEntityStatus);
                cmd.set("#CategoryColorPicker.Color", this.categoryColor);
                cmd.set("#ModTagEnabledCheckBox.Value", this.modTagEnabled);
                cmd.set("#ModTagColorPicker.Color", this.modTagColor);
                cmd.set("#ModTagBoldRowCheckBox.Value", this.modTagBold);
                cmd.set("#ModTagItalicRowCheckBox.Value", this.modTagItalic);
                cmd.set("#EntityNameColorPicker.Color", this.entityNameColor);
                cmd.set("#EntityNameBoldRowCheckBox.Value", this.entityNameBold);
                cmd.set("#EntityNameItalicRowCheckBox.Value", this.entityNameItalic);
                cmd.set("#EntityIdColorPicker.Color", this.entityIdColor);
                cmd.set("#EntityIdBoldRowCheckBox.Value", this.entityIdBold);
                cmd.set("#EntityIdItalicRowCheckBox.Value", this.entityIdItalic);
                cmd.set("#EntityStatusColorPicker.Color", this.entityStatusColor);

                cmd.set("#NameBoldRowCheckBox.Value", this.nameBold);
                cmd.set("#NameItalicRowCheckBox.Value", this.nameItalic);
                cmd.set("#IdBoldRowCheckBox.Value", this.idBold);
                cmd.set("#IdItalicRowCheckBox.Value", this.idItalic);

                // Same finishing calls as build, so after Reset the page looks as if it had just
                // been opened with default settings.
                applyPositionDropdown(cmd);
                applySizeDropdown(cmd);
                applyPreview(cmd);
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            // Apply first merges the payload into the fields, null meaning no value for that key,
            // then pushes every setting to the service, then redraws. Because build's Apply
            // payload includes all widgets, in practice every field is refreshed from the form.
            if (data.action.equals("Apply")) {
                // Values are copied without range or format checks; the sliders and dropdowns set
                // what can be sent, and the service receives them as-is.
                if (data.position != null) this.position = data.position;
                if (data.size != null) this.size = data.size;
                if (data.blockRange != null) this.blockRange = data.blockRange;
                if (data.entityRange != null) this.entityRange = data.entityRange;
                if (data.blockHudEnabled != null) this.blockHudEnabled = data.blockHudEnabled;
                if (data.entityHudEnabled != null) this.entityHudEnabled = data.entityHudEnabled;
                if (data.showBlockId != null) this.showBlockId = data.showBlockId;
                if (data.showEntityId != null) this.showEntityId = data.showEntityId;
                if (data.showBlockOrigin != null) this.showBlockOrigin = data.showBlockOrigin;
                if (data.showBlockCategory != null) this.showBlockCategory = data.showBlockCategory;
                if (data.showEntityStatus != null) this.showEntityStatus = data.showEntityStatus;
                if (data.nameColor != null) this.nameColor = data.nameColor;
                if (data.idColor != null) this.idColor = data.idColor;
                if (data.originColor != null) this.originColor = data.originColor;
                if (data.categoryColor != null) this.categoryColor = data.categoryColor;
                if (data.modTagEnabled != null) this.modTagEnabled = data.modTagEnabled;
                if (data.modTagColor != null) this.modTagColor = data.modTagColor;
                if (data.modTagBold != null) this.modTagBold = data.modTagBold;
                if (data.modTagItalic != null) this.modTagItalic = data.modTagItalic;
                if (data.entityNameColor != null) this.entityNameColor = data.entityNameColor;
                if (data.entityIdColor != null) this.entityIdColor = data.entityIdColor;
                if (data.entityStatusColor != null) this.entityStatusColor = data.entityStatusColor;
                if (data.entityNameBold != null) this.entityNameBold = data.entityNameBold;
                if (data.entityNameItalic != null) this.entityNameItalic = data.entityNameItalic;
                if (data.entityIdBold != null) this.entityIdBold = data.entityIdBold;
                if (data.entityIdItalic != null) this.entityIdItalic = data.entityIdItalic;
                if (data.nameBold != null) this.nameBold = data.nameBold;
                if (data.nameItalic != null) this.nameItalic = data.nameItalic;
                if (data.idBold != null) this.idBold = data.idBold;
                if (data.idItalic != null) this.idItalic = data.idItalic;

                // Every setting is written on each Apply, even unchanged ones; the calls grouped
                // below take several style values at once.
                this.service.updatePosition(this.playerRef, this.position);
                this.service.updateSizePreset(this.playerRef, this.size);
                this.service.updateBlockRange(this.playerRef, this.blockRange);
                this.service.updateEntityRange(this.playerRef, this.entityRange);
                this.service.updateBlockHudEnabled(this.playerRef, this.blockHudEnabled);
                this.service.updateEntityHudEnabled(this.playerRef, this.entityHudEnabled);
                this.service.updateShowBlockId(this.playerRef, this.showBlockId);
                this.service.updateShowEntityId(this.playerRef, this.showEntityId);
                this.service.updateShowBlockOrigin(this.playerRef, this.showBlockOrigin);
                this.service.updateShowBlockCategory(this.playerRef, this.showBlockCategory);
                this.service.updateShowEntityStatus(this.playerRef, this.showEntityStatus);
                // Block name and id text style is written as one call with seven values, using the
                // fields just merged above.
                this.service.updateTextStyle(this.playerRef, this.nameColor, this.idColor, this.originColor, this.nameBold, this.nameItalic, this.idBold, this.idItalic);
                this.service.updateBlockExtraStyle(this.playerRef, this.categoryColor);
                // Mod tag enable flag, color and bold/italic are written together in one call.
                this.service.updateModTagStyle(this.playerRef, this.modTagEnabled, this.modTagColor, this.modTagBold, this.modTagItalic);
                this.service.updateEntityTextStyle(this.playerRef, this.entityNameColor, this.entityIdColor, this.entityStatusColor, this.entityNameBold, this.entityNameItalic, this.entityIdBold, this.entityIdItalic);

                // Slider, picker and checkbox widgets already hold the applied values, so only the
                // dropdowns, preview and section folds are redrawn.
                UICommandBuilder cmd = new UICommandBuilder();
                applyPositionDropdown(cmd);
                applySizeDropdown(cmd);
                applyPreview(cmd);
                applySectionVisibility(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }

            // LivePreview comes from a checkbox or dropdown change and updates only fields that
            // affect the preview or a dropdown; nothing is sent to the service, so closing the
            // page without Apply keeps the saved settings. Colors and ranges are not touched here,
            // so the preview shows new colors only after Apply or Reset.
            if (data.action.equals("LivePreview")) {
                // A checkbox event leaves position and size null, and a dropdown event leaves all
                // checkbox fields null, so each event type updates only its own group.
                if (data.position != null) this.position = data.position;
                if (data.size != null) this.size = data.size;
                if (data.blockHudEnabled != null) this.blockHudEnabled = data.blockHudEnabled;
                if (data.entityHudEnabled != null) this.entityHudEnabled = data.entityHudEnabled;
                if (data.showBlockId != null) this.showBlockId = data.showBlockId;
                if (data.showEntityId != null) this.showEntityId = data.showEntityId;
                if (data.showBlockOrigin != null) this.showBlockOrigin = data.showBlockOrigin;
                if (data.showBlockCategory != null) this.showBlockCategory = data.showBlockCategory;
                if (data.showEntityStatus != null) this.showEntityStatus = data.showEntityStatus;
                if (data.modTagEnabled != null) this.modTagEnabled = data.modTagEnabled;
                if (data.modTagBold != null) this.modTagBold = data.modTagBold;
                if (data.modTagItalic != null) this.modTagItalic = data.modTagItalic;
                if (data.entityNameBold != null) this.entityNameBold = data.entityNameBold;
                if (data.entityNameItalic != null) this.entityNameItalic = data.entityNameItalic;
                if (data.entityIdBold != null) this.entityIdBold = data.entityIdBold;
                if (data.entityIdItalic != null) this.entityIdItalic = data.entityIdItalic;
                if (data.nameBold != null) this.nameBold = data.nameBold;
                if (data.nameItalic != null) this.nameItalic = data.nameItalic;
                if (data.idBold != null) this.idBold = data.idBold;
                if (data.idItalic != null) this.idItalic = data.idItalic;

                // Only the preview is redrawn; dropdowns and sections keep their current state.
                UICommandBuilder cmd = new UICommandBuilder();
                applyPreview(cmd);
                this.sendUpdate(cmd, null, false);
                return;
            }
        }
    }

    /**
     * Decoded event payload. Every field is a boxed type or String, so a key missing from an event
     * stays null, and handleDataEvent uses null to mean "leave this setting unchanged".
     */
    public static class EditorData {
        /**
         * Maps each payload key to one field with a string, integer or boolean codec; keys must
         * match the @-keys in build and livePreviewCheckboxEventData exactly, or that value
         * decodes as null and is silently ignored.
         */
        public static final BuilderCodec<EditorData> CODEC = BuilderCodec.builder(EditorData.class, EditorData::new)
                .addField(new KeyedCodec<>("Action", Codec.STRING), (d, s) -> d.action = s, d -> d.action)
                .addField(new KeyedCodec<>("@Position", Codec.STRING), (d, s) -> d.position = s, d -> d.position)
                .addField(new KeyedCodec<>("@Size", Codec.STRING), (d, s) -> d.size = s, d -> d.size)
                .addField(new KeyedCodec<>("@BlockRange", Codec.INTEGER), (d, v) -> d.blockRange = v, d -> d.blockRange)
                .addField(new KeyedCodec<>("@EntityRange", Codec.INTEGER), (d, v) -> d.entityRange = v, d -> d.entityRange)
                .addField(new KeyedCodec<>("@BlockHudEnabled", Codec.BOOLEAN), (d, b) -> d.blockHudEnabled = b, d -> d.blockHudEnabled)
                .addField(new KeyedCodec<>("@EntityHudEnabled", Codec.BOOLEAN), (d, b) -> d.entityHudEnabled = b, d -> d.entityHudEnabled)
                .addField(new KeyedCodec<>("@ShowBlockId", Codec.BOOLEAN), (d, b) -> d.showBlockId = b, d -> d.showBlockId)
                .addField(new KeyedCodec<>("@ShowEntityId", Codec.BOOLEAN), (d, b) -> d.showEntityId = b, d -> d.showEntityId)
                .addField(new KeyedCodec<>("@ShowBlockOrigin", Codec.BOOLEAN), (d, b) -> d.showBlockOrigin = b, d -> d.showBlockOrigin)
                .addField(new KeyedCodec<>("@ShowBlockCategory", Codec.BOOLEAN), (d, b) -> d.showBlockCategory = b, d -> d.showBlockCategory)
                .addField(new KeyedCodec<>("@ShowEntityStatus", Codec.BOOLEAN), (d, b) -> d.showEntityStatus = b, d -> d.showEntityStatus)
                .addField(new KeyedCodec<>("@NameColor", Codec.STRING), (d, s) -> d.nameColor = s, d -> d.nameColor)
                .addField(new KeyedCodec<>("@IdColor", Codec.STRING), (d, s) -> d.idColor = s, d -> d.idColor)
                .addField(new KeyedCodec<>("@OriginColor", Codec.STRING), (d, s) -> d.originColor = s, d -> d.originColor)
                .addField(new KeyedCodec<>("@CategoryColor", Codec.STRING), (d, s) -> d.categoryColor = s, d -> d.categoryColor)
                .addField(new KeyedCodec<>("@ModTagEnabled", Codec.BOOLEAN), (d, b) -> d.modTagEnabled = b, d -> d.modTagEnabled)
                .addField(new KeyedCodec<>("@ModTagColor", Codec.STRING), (d, s) -> d.modTagColor = s, d -> d.modTagColor)
                .addField(new KeyedCodec<>("@ModTagBold", Codec.BOOLEAN), (d, b) -> d.modTagBold = b, d -> d.modTagBold)
                .addField(new KeyedCodec<>("@ModTagItalic", Codec.BOOLEAN), (d, b) -> d.modTagItalic = b, d -> d.modTagItalic)
                .addField(new KeyedCodec<>("@EntityNameColor", Codec.STRING), (d, s) -> d.entityNameColor = s, d -> d.entityNameColor)
                .addField(new KeyedCodec<>("@EntityIdColor", Codec.STRING), (d, s) -> d.entityIdColor = s, d -> d.entityIdColor)
                .addField(new KeyedCodec<>("@EntityStatusColor", Codec.STRING), (d, s) -> d.entityStatusColor = s, d -> d.entityStatusColor)
                .addField(new KeyedCodec<>("@EntityNameBold", Codec.BOOLEAN), (d, b) -> d.entityNameBold = b, d -> d.entityNameBold)
                .addField(new KeyedCodec<>("@EntityNameItalic", Codec.BOOLEAN), (d, b) -> d.entityNameItalic = b, d -> d.entityNameItalic)
                .addField(new KeyedCodec<>("@EntityIdBold", Codec.BOOLEAN), (d, b) -> d.entityIdBold = b, d -> d.entityIdBold)
                .addField(new KeyedCodec<>("@EntityIdItalic", Codec.BOOLEAN), (d, b) -> d.entityIdItalic = b, d -> d.entityIdItalic)
                .addField(new KeyedCodec<>("@NameBold", Codec.BOOLEAN), (d, b) -> d.nameBold = b, d -> d.nameBold)
                .addField(new KeyedCodec<>("@NameItalic", Codec.BOOLEAN), (d, b) -> d.nameItalic = b, d -> d.nameItalic)
                .addField(new KeyedCodec<>("@IdBold", Codec.BOOLEAN), (d, b) -> d.idBold = b, d -> d.idBold)
                .addField(new KeyedCodec<>("@IdItalic", Codec.BOOLEAN), (d, b) -> d.idItalic = b, d -> d.idItalic)
                .build();
        /**
         * Selects the handleDataEvent branch; null for events whose payload has no Action key.
         */
        public String action;
        /**
         * Position preset key, sent by Apply and by the position dropdown's LivePreview.
         */
        public String position;
        public String size;
        /**
         * Slider values as Integer, set only by Apply events.
         */
        public Integer blockRange;
        public Integer entityRange;
        /**
         * Checkbox states, sent both by Apply and by every checkbox LivePreview event.
         */
        public Boolean blockHudEnabled;
        public Boolean entityHudEnabled;
        public Boolean showBlockId;
        public Boolean showEntityId;
        public Boolean showBlockOrigin;
        public Boolean showBlockCategory;
        public Boolean showEntityStatus;
        /**
         * Color strings, sent only by Apply, since no color picker has a ValueChanged binding.
         */
        public String nameColor;
        public String idColor;
        public String originColor;
        public String categoryColor;
        public Boolean modTagEnabled;
        public String modTagColor;
        public Boolean modTagBold;
        public Boolean modTagItalic;
        public String entityNameColor;
        public String entityIdColor;
        public String entityStatusColor;
        public Boolean entityNameBold;
        public Boolean entityNameItalic;
        public Boolean entityIdBold;
        public Boolean entityIdItalic;
        public Boolean nameBold;
        public Boolean nameItalic;
        public Boolean idBold;
        public Boolean idItalic;
    }
}
