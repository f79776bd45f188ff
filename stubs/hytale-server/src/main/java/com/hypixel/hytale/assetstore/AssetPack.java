// Stand-in for the Hytale server API (not the real server): an asset pack: the base game's, or a plugin's that includes assets.
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.common.plugin.PluginManifest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

public final class AssetPack {
    private final String name;
    private final PluginManifest manifest;
    /** The plugin jar holding the pack's files; null for the base pack, whose files the stand-in lacks. */
    private final URLClassLoader files;

    public AssetPack(String name, PluginManifest manifest, URLClassLoader files) {
        this.name = name;
        this.manifest = manifest;
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public PluginManifest getManifest() {
        return manifest;
    }

    /** The text of a file of the pack, or null when it has none at that path. */
    public String readFile(String path) throws IOException {
        URL url = files == null ? null : files.findResource(path);
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
