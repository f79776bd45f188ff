// Stand-in for the Hytale server API (not the real server): what the server hands a plugin's constructor.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.common.plugin.PluginManifest;

import java.nio.file.Path;

public final class JavaPluginInit {
    final PluginManifest manifest;
    final Path dataDirectory;

    JavaPluginInit(PluginManifest manifest, Path dataDirectory) {
        this.manifest = manifest;
        this.dataDirectory = dataDirectory;
    }
}
