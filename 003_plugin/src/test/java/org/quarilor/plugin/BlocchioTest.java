/*
 * Drives the Blocchio HUD mod through console commands on a test server. It checks what the server
 * lists for a player's HUD and config page, and the files under mods/Quarilor_Blocchio. Players
 * join, are aimed at blocks or entities with look, and run mod commands as themselves with "as".
 * The hud and page commands print each element setting on its own line. Checks after a join or a
 * look go through poll with the expected text, rather than one read of hud.
 */
package org.quarilor.plugin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Blocchio as the stand-in server loads it, driven through the server console. */
class BlocchioTest {
    /**
     * The mod keeps config.properties and player-settings.properties here. Tests read them to see
     * what was saved and write them before a restart.
     */
    private static final Path DATA = Path.of("mods/Quarilor_Blocchio");
    /**
     * The HUD anchor at the default position and medium size: 320 by 150, placed 8 from the left
     * and 185 from the top.
     */
    private static final String DEFAULT_ANCHOR = "#ProbeHud.Anchor = (Width: 320, Height: 150, Left: 8, Top: 185)";
    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        server = TestServer.start(true);
        settle();
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /** Blocchio enables the HUD of every online player 3 s after setup; players join after that. */
    private static void settle() {
        // Waiting 3200 ms passes that 3 s mark with 200 ms to spare.
        TestServer.pause(3200);
    }

    /**
     * start(false) reads the files the previous run left. settle is needed again because the 3 s
     * wait counts from the new setup.
     */
    private void restart() throws Exception {
        server.close();
        server = TestServer.start(false);
        settle();
    }

    /**
     * Runs the given commands, then reads the HUD once without waiting for any text.
     */
    private String hudAfter(String... lines) {
        server.run(lines);
        return server.run("hud Alice");
    }

    @Test
    void connectingShowsTheHudWithBothPanelsHiddenAndOneNotice() throws Exception {
        // A first start writes config.properties with permission checks switched off.
        assertTrue(Files.readString(DATA.resolve("config.properties")).contains("commands.require_permission=false"));
        server.run("join Alice");
        // Right after joining, both panels are hidden and the HUD has the default anchor.
        String hud = server.poll("hud Alice", "#BlocchioLookEntityHud.Visible = false");
        assertTrue(hud.contains("#BlocchioLookBlockHud.Visible = false") && hud.contains(DEFAULT_ANCHOR), hud);
        TestServer.pause(500);
        // The MultipleHUD notice must reach Alice exactly once. It is counted after a further 500
        // ms so that a late second notice would be caught. Java's split takes a regex, hence the
        // escaped brackets, and the length minus one counts the matches.
        assertEquals(1, server.output().split("\\[to Alice] \\[Blocchio] MultipleHUD not found").length - 1);
    }

    @Test
    void theHudShowsTheLookedAtBlockWithinRange() {
        // The blocks are a bare id with a category, a namespaced mod id, a 44-character mod id,
        // one at x 9, and one in the hytale: namespace.
        server.run("block 1 64 2 Rock_Stone Blocks.Rocks", "block 2 64 1 mymod:Ruby_Ore",
                "block 0 64 3 mymod:A_Block_Id_Much_Longer_Than_Thirty_Two", "block 9 64 0 Rock_Stone", "block 3 64 3 hytale:Grass_Full",
                "join Alice", "look Alice block 1 64 2");
        String rock = server.poll("hud Alice", "#BlocchioIdLabel.TextSpans = Rock_Stone");
        // A bare id is reported as vanilla. Its category shows as Rocks, the last part of
        // Blocks.Rocks, and the mod tag row is hidden.
        assertTrue(rock.contains("#BlocchioOriginLabel.TextSpans = vanilla"), rock);
        assertTrue(rock.contains("#BlocchioCategoryLabel.TextSpans = Rocks") && rock.contains("#BlocchioModTagRow.Visible = false"), rock);
        server.run("look Alice block 2 64 1");
        String ruby = server.poll("hud Alice", "#BlocchioIdLabel.TextSpans = mymod:Ruby_Ore");
        // The part before the colon is shown as the mod.
        assertTrue(ruby.contains("#BlocchioOriginLabel.TextSpans = modded") && ruby.contains("#BlocchioModFullLabel.TextSpans = MOD: mymod"), ruby);
        server.run("look Alice block 3 64 3");
        String grass = server.poll("hud Alice", "#BlocchioIdLabel.TextSpans = hytale:Grass_Full");
        // The hytale: namespace still counts as vanilla and shows no mod tag.
        assertTrue(grass.contains("#BlocchioOriginLabel.TextSpans = vanilla") && grass.contains("#BlocchioModTagRow.Visible = false"), grass);
        server.run("look Alice block 0 64 3");
        // The 44-character id is cut to its first 29 characters plus "...", 32 in all. The newline
        // in the expected text checks that nothing follows the dots.
        server.poll("hud Alice", "#BlocchioIdLabel.TextSpans = mymod:A_Block_Id_Much_Longer_...\n");
        server.run("look Alice block 9 64 0");
        // The block nine away is beyond the range, so the block panel is hidden.
        server.poll("hud Alice", "#BlocchioLookBlockHud.Visible = false");
    }

    @Test
    void theHudShowsTheLookedAtEntityButNotHiddenOnesOrItself() {
        server.run("join Alice", "join Bob 0 64 2", "entity Ghost 1 64 0 hidden", "entity Far 9 64 0");
        String spawned = server.run("entity Cat 2 64 0");
        // The spawn reply ends with the entity's id from its '#' onwards, and the HUD must show
        // exactly that.
        String id = spawned.substring(spawned.indexOf('#')).trim();
        server.run("look Alice entity Cat");
        String cat = server.poll("hud Alice", "#BlocchioEntityNameLabel.TextSpans = Cat");
        assertTrue(cat.contains("#BlocchioEntityIdLabel.TextSpans = " + id) && cat.contains("#BlocchioEntityStatusLabel.TextSpans = Entity"), cat);
        server.run("look Alice entity Bob");
        // A player shows the status Player, where Cat showed Entity.
        server.poll("hud Alice", "#BlocchioEntityStatusLabel.TextSpans = Player");
        // The hidden Ghost, Alice herself and the distant Far each hide the entity panel. Aiming
        // at Cat first each time makes the panel visible, so every switch to hidden can be
        // observed.
        for (String hidden : new String[]{"Ghost", "Alice", "Far"}) {
            server.run("look Alice entity Cat");
            server.poll("hud Alice", "#BlocchioLookEntityHud.Visible = true");
            server.run("look Alice entity " + hidden);
            server.poll("hud Alice", "#BlocchioLookEntityHud.Visible = false");
        }
    }

    @Test
    void commandsSwitchMoveAndResizeTheHud() {
        server.run("join Alice");
        server.poll("hud Alice", DEFAULT_ANCHOR);
        // Off removes the HUD, so the listing shows nothing.
        assertTrue(server.run("as Alice blocchio off").contains("[to Alice] [Blocchio] HUD is now OFF"));
        assertTrue(server.run("hud Alice").contains("HUD of Alice: nothing shown"));
        // Subcommand words are matched regardless of case, and bl and bloc are aliases of
        // blocchio.
        assertTrue(server.run("as Alice bl ON").contains("HUD is now ON"));
        server.poll("hud Alice", DEFAULT_ANCHOR);
        // Extra words after toggle toggle are ignored. The first toggle turns off the HUD that was
        // on. A word of ON after toggle forces the HUD on.
        assertTrue(server.run("as Alice blocchio toggle toggle").contains("HUD is now OFF"));
        assertTrue(server.run("as Alice bloc toggle ON").contains("HUD is now ON"));
        assertTrue(server.run("as Alice blocchio pos TOP_RIGHT").contains("Position updated to: top_right"));
        assertTrue(server.run("as Alice blocchio size large").contains("Size updated to: large"));
        // top_right with large gives 384 by 180, 1.2 times the medium 320 by 150, anchored 10 from
        // the right and 10 from the top.
        server.poll("hud Alice", "#ProbeHud.Anchor = (Width: 384, Height: 180, Right: 10, Top: 10)");

        // Each subcommand given without its argument prints a usage line with an example value.
        String usage = server.run("as Alice blocchio toggle", "as Alice blocchio pos", "as Alice blocchio size");
        assertTrue(usage.contains("Usage: /blocchio toggle off") && usage.contains("Usage: /blocchio pos top_right")
                && usage.contains("Usage: /blocchio size medium"), usage);
        String invalid = server.run("as Alice blocchio toggle maybe", "as Alice blocchio pos middle", "as Alice blocchio size huge");
        assertTrue(invalid.contains("Invalid toggle option. Use: on, off, toggle") && invalid.contains("Invalid position. Use:")
                && invalid.contains("Invalid size. Use: small, medium, large"), invalid);
        // The invalid values left the anchor as it was.
        assertTrue(server.run("hud Alice").contains("#ProbeHud.Anchor = (Width: 384, Height: 180, Right: 10, Top: 10)"));

        String unknown = server.run("as Alice bl foo");
        // An unknown subcommand is named and the aliases are listed. help is not treated as
        // unknown.
        assertTrue(unknown.contains("Unknown subcommand: foo") && unknown.contains("Aliases: /bloc, /bl"), unknown);
        String help = server.run("as Alice blocchio help");
        assertTrue(help.contains("/blocchio on - enable HUD") && !help.contains("Unknown subcommand"), help);
        // The console has no player, so the HUD commands refuse it.
        assertTrue(server.run("blocchio on").contains("This command can only be executed by a player."));
    }

    @Test
    void settingsAreKeptAcrossRestarts() throws Exception {
        server.run("join Alice", "as Alice blocchio pos top_right", "as Alice blocchio size large");
        restart();
        server.run("join Alice");
        // Position and size are saved and restored for the player who rejoins after the restart.
        server.poll("hud Alice", "#ProbeHud.Anchor = (Width: 384, Height: 180, Right: 10, Top: 10)");
    }

    @Test
    void theSettingsFileIsReadLeniently() throws Exception {
        server.close();
        // The settings file is keyed by the name-based UUID of "player:Alice", the id under which
        // the server reads Alice's settings.
        String alice = UUID.nameUUIDFromBytes("player:Alice".getBytes(StandardCharsets.UTF_8)).toString();
        // Each value tests lenient reading. YES and 1 must read as true, and Top_Left as top_left.
        // abc must fall back to 5, and 50 must be lowered to 20. The key without a UUID must be
        // dropped.
        Files.writeString(DATA.resolve("player-settings.properties"), alice + ".enabled=YES\n" + alice + ".position=Top_Left\n"
                + alice + ".block_range=abc\n" + alice + ".entity_range=50\n" + alice + ".show_block_id=1\n"
                + alice + ".show_entity_id=no\n" + "nouuid.enabled=false\n");
        server = TestServer.start(false);
        settle();
        server.run("join Alice");
        // top_left with medium size gives 320 by 150 at 10 from the left and 10 from the top.
        server.poll("hud Alice", "#ProbeHud.Anchor = (Width: 320, Height: 150, Left: 10, Top: 10)");
        String page = server.run("as Alice blocchio config", "page Alice");
        assertTrue(page.contains("#BlockRangeSlider.Value = 5") && page.contains("#EntityRangeSlider.Value = 20"), page);
        assertTrue(page.contains("#ShowBlockIdCheckBox.Value = true") && page.contains("#ShowEntityIdCheckBox.Value = false"), page);
        // Once loading is done, the file no longer holds the entry without a UUID.
        assertFalse(Files.readString(DATA.resolve("player-settings.properties")).contains("nouuid"));
    }

    @Test
    void requiredPermissionsRefusePlayersWithoutOp() throws Exception {
        // The value Yes is accepted despite its case and surrounding spaces. The restart rewrites
        // the line as commands.require_permission=true.
        Files.writeString(DATA.resolve("config.properties"), "commands.require_permission = Yes \n");
        restart();
        assertTrue(Files.readString(DATA.resolve("config.properties")).contains("commands.require_permission=true"));
        server.run("join Bob");
        String refused = server.run("as Bob blocchio on", "as Bob blocchio toggle");
        // Both commands are refused before they act, so neither a state change nor a usage line
        // appears. The message names the permission node of the on subcommand.
        assertEquals(2, refused.split("You do not have permission").length - 1, refused);
        assertFalse(refused.contains("HUD is now") || refused.contains("Usage:"), refused);
        assertTrue(refused.contains("quarilor.blocchio.command.blocchio.on"), refused);
        server.run("op Bob");
        assertTrue(server.run("as Bob blocchio off").contains("[to Bob] [Blocchio] HUD is now OFF"));
    }

    @Test
    void theConfigPagePreviewsAppliesResetsAndCloses() {
        server.run("block 10 64 0 Rock_Stone", "join Alice");
        server.poll("hud Alice", DEFAULT_ANCHOR);
        server.run("as Alice blocchio pos top_right", "look Alice block 10 64 0");
        server.poll("hud Alice", "Right: 10, Top: 10");
        // The config page needs a player, so the console's request is refused.
        assertTrue(server.run("blocchio config").contains("needs a player"));
        String page = server.run("as Alice blocchio config", "page Alice");
        // The page opens on the player's current values: top_right from the command and the medium
        // default.
        assertTrue(page.contains("#PosDropdown.Value = top_right") && page.contains("#SizeDropdown.Value = medium"), page);

        // A size change on the page previews at block panel height 98, while the live HUD keeps 82
        // until Apply.
        page = server.run("set Alice #SizeDropdown.Value large", "page Alice");
        assertTrue(page.contains("#BlocchioLookBlockHud.Anchor = (Height: 98)"), page);
        assertTrue(server.run("hud Alice").contains("#BlocchioLookBlockHud.Anchor = (Height: 82)"));

        // Collapsing a section hides its content and shows its down arrow. Other sections stay
        // open.
        page = server.run("click Alice #EntityIdSectionToggle", "page Alice");
        assertTrue(page.contains("#EntityIdSectionContent.Visible = false") && page.contains("#EntityIdArrowDown.Visible = true")
                && page.contains("#EntityNameSectionContent.Visible = true"), page);

        String hud = hudAfter("set Alice #PosDropdown.Value top_left", "set Alice #BlockRangeSlider.Value 12",
                "set Alice #EntityNameColorPicker.Color #ff0000", "click Alice #ApplyButton");
        // Apply sends the page's position, size and colour to the HUD, including the large size
        // previewed earlier.
        assertTrue(hud.contains("#ProbeHud.Anchor = (Width: 384, Height: 180, Left: 10, Top: 10)"), hud);
        assertTrue(hud.contains("#BlocchioEntityNameLabel.Style.TextColor = #ff0000") && hud.contains("#BlocchioLookBlockHud.Anchor = (Height: 98)"), hud);
        // The block range of 12 brings the block at x 10 into the panel. With the default of 5 it
        // was out of reach, and x 9 already was.
        server.poll("hud Alice", "#BlocchioIdLabel.TextSpans = Rock_Stone");

        page = server.run("click Alice #ResetButton", "page Alice");
        // Reset puts the page back to the defaults, reopens collapsed sections, and applies the
        // defaults to the HUD.
        assertTrue(page.contains("#PosDropdown.Value = default") && page.contains("#BlockRangeSlider.Value = 5")
                && page.contains("#EntityIdSectionContent.Visible = true"), page);
        hud = server.run("hud Alice");
        assertTrue(hud.contains(DEFAULT_ANCHOR) && hud.contains("#BlocchioEntityNameLabel.Style.TextColor = #f8fafc"), hud);
        // Close removes the page, so the listing shows nothing.
        assertTrue(server.run("click Alice #CloseButton", "page Alice").contains("Page of Alice: nothing shown"));
    }
}
