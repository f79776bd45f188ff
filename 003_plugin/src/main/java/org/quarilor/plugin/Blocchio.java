/*
 * Loads the plugin's one setting from config.properties in the data directory, then registers the
 * /blocchio command with that setting and hooks player connect and disconnect events to switch the
 * look HUD on and off. One LookHudService instance is shared by the command tree and the event
 * handlers. The order inside setup matters: the config must be loaded before the command is built,
 * because the permission flag is handed over by value. Three seconds after setup, a single
 * scheduled pass enables the HUD for every player already in the universe.
 */
package org.quarilor.plugin;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.quarilor.plugin.command.BlocchioCommand;
import org.quarilor.plugin.hud.LookHudService;

public class Blocchio extends JavaPlugin {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    /**
     * When true, setup schedules the single delayed pass that turns the HUD on for players who are
     * already online.
     */
    private static final boolean AUTO_ENABLE_LOOK_HUD = true;

    private static final String CONFIG_FILE = "config.properties";

    /**
     * Built during field initialization from the data directory, and shared with the command tree
     * and the connect and disconnect handlers.
     */
    private final LookHudService lookHudService = new LookHudService(this.getDataDirectory());
    /**
     * Written by loadConfig and read once in setup. BlocchioCommand gets a copy of the value, so
     * later writes to this field do not reach the registered commands.
     */
    private volatile boolean commandsRequirePermission;

    public Blocchio(@Nonnull JavaPluginInit init) {
        super(init);
    }

    /**
     * Reads the file if it exists and treats a missing key as "false". The value is trimmed and
     * accepted case-insensitively as true, 1 or yes, so " Yes " gives true and "on" gives false.
     * The result is always written back as "true" or "false".
     */
    private void loadConfig() {
        try {
            Path dir = this.getDataDirectory();
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }

            Path configPath = dir.resolve(CONFIG_FILE);
            Properties props = new Properties();

            if (Files.exists(configPath)) {
                try (InputStream in = Files.newInputStream(configPath)) {
                    props.load(in);
                }
            }

            String value = props.getProperty("commands.require_permission", "false").trim();
            this.commandsRequirePermission = value.equalsIgnoreCase("true")
                    || value.equalsIgnoreCase("1")
                    || value.equalsIgnoreCase("yes");

            // Persist normalized value (so the file stays valid)
            props.setProperty("commands.require_permission", String.valueOf(this.commandsRequirePermission));

            // Properties.store rewrites the whole file with a generated header, so any comments or
            // formatting in the old file are not kept. Other keys survive because they were loaded
            // into props.
            try (OutputStream out = Files.newOutputStream(configPath)) {
                props.store(out, "Blocchio plugin configuration");
            }
        } catch (Throwable t) {
            // Any failure, including creating the directory or writing the file, leaves the flag
            // false, so commands stay open to everyone.
            LOGGER.at(Level.WARNING).withCause(t).log("Failed to load Blocchio config");
            this.commandsRequirePermission = false;
        }
    }

    @Override
    protected void setup() {
        LOGGER.atInfo().log("Setting up plugin " + this.getName());
        // Must run before the command is constructed on the next line, which copies
        // commandsRequirePermission.
        loadConfig();

        this.getCommandRegistry().registerCommand(new BlocchioCommand(this.lookHudService, this.commandsRequirePermission));

        this.getEventRegistry().register(PlayerConnectEvent.class, event -> this.enableLookHud(event.getPlayerRef()));
        this.getEventRegistry().register(PlayerDisconnectEvent.class, event -> this.disableLookHud(event.getPlayerRef()));

        if (AUTO_ENABLE_LOOK_HUD) {
            // Players whose connect event fired before these handlers were registered get the HUD
            // from this one-time pass. A null Universe or null entries are skipped.
            HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
                Universe universe = Universe.get();
                if (universe == null) {
                    return;
                }

                for (PlayerRef ref : universe.getPlayers()) {
                    if (ref != null) {
                        this.enableLookHud(ref);
                    }
                }
            }, 3L, TimeUnit.SECONDS);
        }
    }

    private void enableLookHud(@Nonnull PlayerRef playerRef) {
        this.lookHudService.enable(playerRef);
    }

    private void disableLookHud(@Nonnull PlayerRef playerRef) {
        this.lookHudService.disable(playerRef);
    }
}
