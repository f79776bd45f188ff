/*
 * Keeps the plugin's settings as an immutable data class with defaults, stored as pretty-printed
 * JSON in mods/QuickSleep/config.json, resolved against the working directory. load reads that
 * file, falls back to defaults when parsing fails and writes a default file when none exists.
 * Callers change settings by copying an instance and calling save.
 */
package com.lanviria.quicksleep.config

import com.hypixel.hytale.server.core.plugin.JavaPlugin
import com.lanviria.quicksleep.shadow.gson.Gson
import com.lanviria.quicksleep.shadow.gson.GsonBuilder
import java.io.File
import java.util.logging.Level

data class PluginConfig(
    val sleepPercentage: Double = 0.5,
    val skipDelayMs: Long = 500,
    val broadcastMessages: Boolean = true,
    val excludeSpectators: Boolean = true,
    val language: String = "en",
    val nightStartHour: Int = 19,
    val nightStartMinute: Int = 30
) {
    fun save(plugin: JavaPlugin) {
        val file = getConfigFile(plugin)
        file.writeText(gson.toJson(this))
    }

    /**
     * Guards against hand-edited values: 1.5 reads as 1.0 and -0.2 as 0.0.
     */
    val clampedSleepPercentage: Double
        get() = sleepPercentage.coerceIn(0.0, 1.0)

    companion object {
        private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

        fun load(plugin: JavaPlugin): PluginConfig {
            val file = getConfigFile(plugin)
            return if (file.exists()) {
                try {
                    gson.fromJson(file.readText(), PluginConfig::class.java)
                } catch (e: Exception) {
                    // Defaults are returned without saving, so the unreadable file stays as it is
                    // until the next save overwrites it.
                    plugin.logger.at(Level.WARNING).log("Failed to load config, using defaults: %s", e.message)
                    PluginConfig()
                }
            } else {
                PluginConfig().also { it.save(plugin) }
            }
        }

        private fun getConfigFile(plugin: JavaPlugin): File {
            val dataFolder = File("mods/QuickSleep")
            if (!dataFolder.exists()) {
                dataFolder.mkdirs()
            }
            return File(dataFolder, "config.json")
        }
    }
}
