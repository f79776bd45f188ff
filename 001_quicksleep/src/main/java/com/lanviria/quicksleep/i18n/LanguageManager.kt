/*
 * Provides translated message strings, keeping one YAML file per language in a lang folder next to
 * the server's working directory. Construction first copies any missing bundled language files
 * into that folder, then records which files exist, then loads the configured language. Loaded
 * files are flattened into dotted keys and cached per language code, and English is also loaded as
 * a fallback. get reads the configured language on every call, so a changed setting takes effect
 * without reloading, while reload drops the cache and rescans the folder.
 */
package com.lanviria.quicksleep.i18n

import com.lanviria.quicksleep.QuickSleepPlugin
import com.lanviria.quicksleep.shadow.snakeyaml.Yaml
import java.io.File
import java.io.InputStreamReader
import java.util.logging.Level

/**
 * Manages multi-language support for the plugin.
 * Loads language files from mods/QuickSleep/lang/
 */
class LanguageManager(private val plugin: QuickSleepPlugin) {
    
    private val yaml = Yaml()
    /**
     * Language code to flattened key-to-text map; a code appears only after its file parsed
     * successfully.
     */
    private val loadedLanguages = mutableMapOf<String, Map<String, String>>()
    private val availableLanguages = mutableSetOf<String>()
    
    /**
     * Order matters: the folder and default files must exist before scanning, and scanning before
     * loading.
     */
    init {
        setupLangFolder()
        scanAvailableLanguages()
        loadLanguage(plugin.pluginConfig.language)
    }
    
    private fun setupLangFolder() {
        val langFolder = getLangFolder()
        
        if (!langFolder.exists()) {
            langFolder.mkdirs()
        }
        
        // Copy default language files if they don't exist
        val defaultLangs = listOf("en", "es", "zh", "hi", "ar", "pt", "ru", "ja", "de", "fr", "ko", "it", "tr", "vi", "pl", "nl", "th", "id", "uk", "sv", "cs", "el", "da")
        
        // Only absent files are copied, so files a user has edited are never overwritten.
        defaultLangs.forEach { lang ->
            val langFile = File(langFolder, "$lang.yml")
            if (!langFile.exists()) {
                copyResourceToFile("lang/$lang.yml", langFile)
            }
        }
    }
    
    private fun copyResourceToFile(resourcePath: String, targetFile: File) {
        try {
            // A language with no bundled resource is skipped without a log message.
            val inputStream = javaClass.classLoader.getResourceAsStream(resourcePath)
                ?: return
            
            val reader = InputStreamReader(inputStream, Charsets.UTF_8)
            targetFile.writeText(reader.buffered().use { it.readText() })
            plugin.logger.at(Level.INFO).log("Created default language file: %s", targetFile.name)
        } catch (e: Exception) {
            plugin.logger.at(Level.WARNING).log("Failed to copy default language file %s: %s", resourcePath, e.message)
        }
    }
    
    private fun scanAvailableLanguages() {
        // Cleared first so files deleted since the last scan stop being listed.
        availableLanguages.clear()
        
        val langFolder = getLangFolder()
        langFolder.listFiles()
            ?.filter { it.extension == "yml" }
            ?.forEach { file ->
                availableLanguages.add(file.nameWithoutExtension)
            }
        
        plugin.logger.at(Level.INFO).log("Available languages: %s", availableLanguages.joinToString(", "))
    }
    
    private fun loadLanguage(langCode: String) {
        // A file that is missing or fails to parse is not cached, so each later get for that
        // language tries to read it again.
        if (loadedLanguages.containsKey(langCode)) return
        
        val langFile = File(getLangFolder(), "$langCode.yml")
        
        if (langFile.exists()) {
            try {
                // An empty YAML document loads as null and becomes an empty map.
                val data = yaml.load<Map<String, Any>?>(langFile.readText()) ?: emptyMap()
                val flatData = flattenYaml(data)
                loadedLanguages[langCode] = flatData
                plugin.logger.at(Level.INFO).log("Loaded language file: %s (%d keys)", langCode, flatData.size)
            } catch (e: Exception) {
                plugin.logger.at(Level.WARNING).log("Failed to load language file %s: %s", langCode, e.message)
            }
        } else {
            plugin.logger.at(Level.WARNING).log("Language file not found: %s.yml", langCode)
        }
        
        // Always ensure English is loaded as fallback
        if (langCode != "en" && !loadedLanguages.containsKey("en")) {
            loadLanguage("en")
        }
    }
    
    private fun flattenYaml(map: Map<String, Any>, prefix: String = ""): Map<String, String> {
        val result = mutableMapOf<String, String>()
        
        // Nested maps become dotted keys, e.g. {sleep: {skip: "Done"}} gives "sleep.skip" ->
        // "Done"; numbers and booleans are stored via toString.
        map.forEach { (key, value) ->
            val fullKey = if (prefix.isEmpty()) key else "$prefix.$key"
            
            when (value) {
                is String -> result[fullKey] = value
                is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    result.putAll(flattenYaml(value as Map<String, Any>, fullKey))
                }
                else -> result[fullKey] = value.toString()
            }
        }
        
        return result
    }
    
    private fun getLangFolder(): File {
        // Relative path, resolved against the process working directory.
        return File("mods/QuickSleep/lang")
    }
    
    /**
     * Gets a translated message with optional placeholders.
     * Placeholders are in the format %placeholder% in the language file.
     */
    fun get(key: String, vararg replacements: Pair<String, Any>): String {
        val currentLang = plugin.pluginConfig.language
        
        // Ensure current language is loaded
        if (!loadedLanguages.containsKey(currentLang)) {
            loadLanguage(currentLang)
        }
        
        // Lookup order is current language, then English, then the key itself, so a missing entry
        // shows its key.
        var message = loadedLanguages[currentLang]?.get(key) 
            ?: loadedLanguages["en"]?.get(key) 
            ?: key // Return the key itself as last resort
        
        // Apply replacements
        replacements.forEach { (placeholder, value) ->
            message = message.replace("%$placeholder%", value.toString())
        }
        
        return message
    }
    
    /**
     * Gets all available language codes.
     */
    fun getAvailableLanguages(): Set<String> {
        return availableLanguages.toSet()
    }
    
    /**
     * Checks if a language is available.
     */
    fun isLanguageAvailable(langCode: String): Boolean {
        return availableLanguages.contains(langCode)
    }
    
    /**
     * Reloads all language files.
     */
    fun reload() {
        // Clearing the cache forces both the current language and English to be re-read from disk.
        loadedLanguages.clear()
        scanAvailableLanguages()
        loadLanguage(plugin.pluginConfig.language)
    }
}
