// Stand-in for the Hytale server API (not the real server): a plugin's manifest.json (Group, Name, Version, Main, IncludesAssetPack).
package com.hypixel.hytale.common.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class PluginManifest {
    private final String group;
    private final String name;
    private final String version;
    private final String main;
    private final boolean includesAssetPack;

    public PluginManifest(String group, String name, String version, String main, boolean includesAssetPack) {
        this.group = group;
        this.name = name;
        this.version = version;
        this.main = main;
        this.includesAssetPack = includesAssetPack;
    }

    /**
     * Only these five keys are read in this stub; other keys the real manifest carries, such as
     * Description, Authors and Dependencies, are ignored.
     */
    public static PluginManifest parse(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return new PluginManifest(o.get("Group").getAsString(), o.get("Name").getAsString(),
                o.has("Version") ? o.get("Version").getAsString() : null, o.get("Main").getAsString(),
                o.has("IncludesAssetPack") && o.get("IncludesAssetPack").getAsBoolean());
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public boolean includesAssetPack() {
        return includesAssetPack;
    }
}
