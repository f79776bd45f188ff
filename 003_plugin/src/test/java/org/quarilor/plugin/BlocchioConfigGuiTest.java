/*
 * Calls BlocchioConfigGui's Apply handling directly, with no client attached, so null is passed
 * for the first two arguments of handleDataEvent. A LookHudService working in a new randomly named
 * folder holds Alice's position, and the page is built from that service. The saved snapshot is
 * then read back from the service.
 */
package org.quarilor.plugin;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import org.junit.jupiter.api.Test;
import org.quarilor.plugin.gui.BlocchioConfigGui;
import org.quarilor.plugin.hud.LookHudService;

import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The config page's Apply rules, on a page that no client has open. */
class BlocchioConfigGuiTest {

    @Test
    void applyKeepsThePageValuesForMissingKeysAndClampsRanges() {
        LookHudService service = new LookHudService(Path.of("unit-" + UUID.randomUUID()));
        PlayerRef alice = new PlayerRef(UUID.randomUUID(), "Alice");
        service.updatePosition(alice, "bottom_left");
        BlocchioConfigGui page = new BlocchioConfigGui(alice, service);

        BlocchioConfigGui.EditorData apply = new BlocchioConfigGui.EditorData();
        apply.action = "Apply";
        // The block range of 1 is raised to 3 and the entity range of 99 is lowered to 20. Keys
        // never set on the data keep the page's values, such as bottom_left, medium and the colour
        // #f8fafc.
        apply.blockRange = 1;
        apply.entityRange = 99;
        apply.showBlockId = false;
        page.handleDataEvent(null, null, apply);

        LookHudService.StyleSnapshot saved = service.getStyleSnapshot(alice);
        assertEquals("bottom_left", saved.position());
        assertEquals("medium", saved.size());
        assertEquals(3, saved.blockRange());
        assertEquals(20, saved.entityRange());
        assertFalse(saved.showBlockId());
        assertEquals("#f8fafc", saved.entityNameColor());
    }
}
