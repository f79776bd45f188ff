// Stand-in for the Hytale server API (not the real server): the base class of a plugin: lifecycle, logger, data folder and registries.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.common.plugin.PluginManifest;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final PluginManifest manifest;
    private final Path dataDirectory;
    private final HytaleLogger logger;
    private final EventRegistry eventRegistry = new EventRegistry();
    private final CommandRegistry commandRegistry;
    private final EntityStoreRegistry entityStoreRegistry = new EntityStoreRegistry();

    public JavaPlugin(JavaPluginInit init) {
        this.manifest = init.manifest;
        this.dataDirectory = init.dataDirectory;
        this.logger = HytaleLogger.get(manifest.getName());
        this.commandRegistry = new CommandRegistry(manifest.getGroup() + "." + manifest.getName());
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }

    public HytaleLogger getLogger() {
        return logger;
    }

    public String getName() {
        return manifest.getName();
    }

    public PluginManifest getManifest() {
        return manifest;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public EntityStoreRegistry getEntityStoreRegistry() {
        return entityStoreRegistry;
    }
}
