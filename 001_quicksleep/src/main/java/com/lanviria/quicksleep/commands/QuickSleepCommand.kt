/*
 * Handles the /quicksleep command tree. The bare command prints the current settings and a help
 * list, and its subcommands change, list or reload settings. Every subcommand shares the plugin's
 * pluginConfig, an immutable value, so a change replaces it with an edited copy and writes that
 * copy to disk before replying. All replies are built from language keys through the plugin's
 * languageManager.
 */
package com.lanviria.quicksleep.commands

import com.hypixel.hytale.server.core.Message
import com.hypixel.hytale.server.core.command.system.CommandContext
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase
import com.lanviria.quicksleep.QuickSleepPlugin
import java.util.logging.Level

/**
 * Command handler for /quicksleep commands.
 */
class QuickSleepCommand(
    private val plugin: QuickSleepPlugin
) : CommandBase("quicksleep", "QuickSleep configuration commands") {

    /**
     * Registers each subcommand under this root, so "/quicksleep delay 1000" is routed to
     * DelayCommand.
     */
    init {
        addSubCommand(PercentageCommand(plugin))
        addSubCommand(DelayCommand(plugin))
        addSubCommand(LanguageCommand(plugin))
        addSubCommand(LanguagesCommand(plugin))
        addSubCommand(ReloadCommand(plugin))
    }

    /**
     * Runs when /quicksleep is given without a subcommand; the config is read once so every line
     * shows the same snapshot.
     */
    override fun executeSync(context: CommandContext) {
        val config = plugin.pluginConfig
        val lang = plugin.languageManager
        context.sendMessage(Message.raw(lang.get("command.settings_header")))
        // The stored fraction is clamped to 0..1 and scaled to a whole percent; toInt truncates,
        // so 0.333 shows as 33.
        context.sendMessage(Message.raw(lang.get("command.current_percentage", "value" to (config.clampedSleepPercentage * 100).toInt())))
        context.sendMessage(Message.raw(lang.get("command.current_delay", "value" to config.skipDelayMs)))
        context.sendMessage(Message.raw(lang.get("command.broadcast_status", "value" to config.broadcastMessages)))
        context.sendMessage(Message.raw(lang.get("command.current_language", "value" to config.language)))
        // The empty raw message works as a blank line between the settings block and the help
        // block.
        context.sendMessage(Message.raw(""))
        context.sendMessage(Message.raw(lang.get("command.commands_header")))
        context.sendMessage(Message.raw(lang.get("command.help_percentage")))
        context.sendMessage(Message.raw(lang.get("command.help_delay")))
        context.sendMessage(Message.raw(lang.get("command.help_language")))
        context.sendMessage(Message.raw(lang.get("command.help_languages")))
        context.sendMessage(Message.raw(lang.get("command.help_reload")))
    }

    /**
     * Subcommand: /quicksleep percentage <value>
     */
    class PercentageCommand(
        private val plugin: QuickSleepPlugin
    ) : CommandBase("percentage", "Set the required sleep percentage") {

        /**
         * Held as a field so the argument belongs to this subcommand from construction;
         * get(context) reads the integer supplied in the current call.
         */
        private val valueArg: RequiredArg<Int> = withRequiredArg(
            "value",
            "Percentage (0-100)",
            ArgTypes.INTEGER
        )

        override fun executeSync(context: CommandContext) {
            // Out-of-range input is clamped rather than rejected: 150 becomes 100 and -5 becomes
            // 0, and 75 is stored as the fraction 0.75.
            val value = valueArg.get(context).coerceIn(0, 100)
            val percentage = value.toDouble() / 100.0
            val lang = plugin.languageManager

            // Assign the edited copy before saving, because save writes the instance it is called
            // on; if the write fails, the in-memory value has already changed.
            plugin.pluginConfig = plugin.pluginConfig.copy(sleepPercentage = percentage)
            plugin.pluginConfig.save(plugin)

            context.sendMessage(Message.raw(lang.get("command.percentage_set", "value" to value)))
            // The Kotlin template inserts the number, and the logger's format turns %% into a
            // literal percent sign, so 75 logs as "75%".
            plugin.logger.at(Level.INFO).log("Sleep percentage changed to $value%% by %s", context.sender().displayName)
        }
    }

    /**
     * Subcommand: /quicksleep delay <milliseconds>
     */
    class DelayCommand(
        private val plugin: QuickSleepPlugin
    ) : CommandBase("delay", "Set the delay before skipping night") {

        private val valueArg: RequiredArg<Int> = withRequiredArg(
            "ms",
            "Delay in milliseconds (0 = instant)",
            ArgTypes.INTEGER
        )

        override fun executeSync(context: CommandContext) {
            // Negative delays become 0, which the reply treats as an instant skip; there is no
            // upper bound.
            val value = valueArg.get(context).coerceAtLeast(0)
            val lang = plugin.languageManager

            plugin.pluginConfig = plugin.pluginConfig.copy(skipDelayMs = value.toLong())
            plugin.pluginConfig.save(plugin)

            if (value == 0) {
                context.sendMessage(Message.raw(lang.get("command.delay_instant")))
            } else {
                // Uses floating division for the seconds figure, so 1500 gives 1.5.
                context.sendMessage(Message.raw(lang.get("command.delay_set", "value" to value, "seconds" to (value / 1000.0))))
            }
            plugin.logger.at(Level.INFO).log("Skip delay changed to %dms by %s", value, context.sender().displayName)
        }
    }

    /**
     * Subcommand: /quicksleep language <code>
     */
    class LanguageCommand(
        private val plugin: QuickSleepPlugin
    ) : CommandBase("language", "Set the plugin language") {

        private val langArg: RequiredArg<String> = withRequiredArg(
            "lang",
            "Language code (e.g., en, es)",
            ArgTypes.STRING
        )

        override fun executeSync(context: CommandContext) {
            // Lowercased before the availability check, so "EN" is checked and stored as "en".
            val langCode = langArg.get(context).lowercase()
            val langManager = plugin.languageManager

            // Only a code the language manager reports as available is saved; otherwise the config
            // is untouched and the reply lists the valid codes.
            if (langManager.isLanguageAvailable(langCode)) {
                plugin.pluginConfig = plugin.pluginConfig.copy(language = langCode)
                plugin.pluginConfig.save(plugin)
                context.sendMessage(Message.raw(langManager.get("command.language_set", "value" to langCode)))
                plugin.logger.at(Level.INFO).log("Language changed to %s by %s", langCode, context.sender().displayName)
            } else {
                val available = langManager.getAvailableLanguages().joinToString(", ")
                context.sendMessage(Message.raw(langManager.get("command.language_invalid", "value" to langCode, "available" to available)))
            }
        }
    }

    /**
     * Subcommand: /quicksleep languages
     */
    class LanguagesCommand(
        private val plugin: QuickSleepPlugin
    ) : CommandBase("languages", "List available languages") {

        override fun executeSync(context: CommandContext) {
            val langManager = plugin.languageManager
            val currentLang = plugin.pluginConfig.language
            // Sorted only for display, so the list reads alphabetically whatever order the manager
            // returns.
            val available = langManager.getAvailableLanguages().sorted()

            context.sendMessage(Message.raw(langManager.get("command.languages_header")))
            context.sendMessage(Message.raw(langManager.get("command.languages_current", "value" to currentLang)))
            context.sendMessage(Message.raw(langManager.get("command.languages_available", "list" to available.joinToString(", "))))
        }
    }

    /**
     * Subcommand: /quicksleep reload
     * Reload configuration from file.
     */
    class ReloadCommand(
        private val plugin: QuickSleepPlugin
    ) : CommandBase("reload", "Reload configuration from file") {

        override fun executeSync(context: CommandContext) {
            // Reload first and only then read pluginConfig, so the reply shows the values just
            // read from file.
            plugin.reloadConfig()

            val config = plugin.pluginConfig
            val lang = plugin.languageManager

            context.sendMessage(Message.raw(lang.get("command.config_reloaded")))
            context.sendMessage(Message.raw(lang.get("command.reload_percentage", "value" to (config.clampedSleepPercentage * 100).toInt())))
            context.sendMessage(Message.raw(lang.get("command.reload_delay", "value" to config.skipDelayMs)))
            context.sendMessage(Message.raw(lang.get("command.reload_language", "value" to config.language)))
        }
    }
}
