/*
 * Entry point of the QuickSleep plugin, which wires configuration, language handling, sleep
 * tracking, event listeners and commands together when the server starts the plugin. start builds
 * these in dependency order, then runs sleepManager.scheduleCheck once a second on a single
 * background thread. shutdown stops that timer before shutting down the sleep manager. The class
 * can also run server commands as an in-code console sender, either logging the replies or
 * returning them. reloadConfig replaces the loaded configuration and then refreshes the language
 * manager.
 */
package com.lanviria.quicksleep

import com.hypixel.hytale.server.core.Message
import com.hypixel.hytale.server.core.command.system.CommandManager
import com.hypixel.hytale.server.core.command.system.CommandSender
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent
import com.hypixel.hytale.server.core.plugin.JavaPlugin
import com.hypixel.hytale.server.core.plugin.JavaPluginInit
import com.lanviria.quicksleep.commands.QuickSleepCommand
import com.lanviria.quicksleep.config.PluginConfig
import com.lanviria.quicksleep.i18n.LanguageManager
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.logging.Level

/**
 * Main plugin class for QuickSleep.
 */
class QuickSleepPlugin(init: JavaPluginInit) : JavaPlugin(init) {

    /**
     * The constructor sets instance, so getInstance throws UninitializedPropertyAccessException
     * until a plugin object has been created.
     */
    companion object {
        private lateinit var instance: QuickSleepPlugin

        /**
         * Get the plugin instance.
         */
        fun getInstance(): QuickSleepPlugin = instance
    }

    /**
     * This has a public setter and reloadConfig replaces it, so other code should read it each
     * time rather than keep a reference to an old config.
     */
    lateinit var pluginConfig: PluginConfig

    /**
     * This is assigned in start after pluginConfig is loaded, and reading it before start runs
     * throws.
     */
    lateinit var languageManager: LanguageManager
        private set

    lateinit var sleepManager: SleepManager
        private set

    /**
     * A single thread runs every scheduled check, so two checks never overlap.
     */
    private lateinit var scheduler: ScheduledExecutorService

    init {
        instance = this
    }

    /**
     * Get the plugin version from the manifest.
     */
    fun getPluginVersion(): String {
        // Falls back to the fixed string when either the manifest or its version is null.
        return manifest?.version?.toString() ?: "1.0.0"
    }

    /**
     * Called when the plugin starts.
     */
    override fun start() {
        logger.at(Level.INFO).log("Enabling QuickSleep Plugin...")

        // Load configuration
        pluginConfig = PluginConfig.load(this)
        // The value is a fraction that is scaled for display, so 0.5 logs as "50%"; %.0f rounds,
        // so 0.333 logs as "33%".
        logger.at(Level.INFO).log(
            "Sleep percentage set to %.0f%%",
            pluginConfig.clampedSleepPercentage * 100
        )

        // Initialize language manager
        languageManager = LanguageManager(this)
        logger.at(Level.INFO).log("Language set to: %s", pluginConfig.language)

        // Create scheduler for async operations
        scheduler = Executors.newSingleThreadScheduledExecutor()

        // Initialize sleep manager
        sleepManager = SleepManager(this)

        // Register event listeners
        registerListeners()

        // Register commands
        registerCommands()

        // Schedule sleep checks every second
        scheduler.scheduleAtFixedRate({
            // Catching here matters because scheduleAtFixedRate cancels all later runs once a task
            // throws.
            try {
                sleepManager.scheduleCheck()
            } catch (e: Exception) {
                logger.at(Level.WARNING).log("Error scheduling sleep check: %s", e.message)
            }
        }, 1, 1, TimeUnit.SECONDS)

        logger.at(Level.INFO).log("QuickSleep Plugin enabled!")
    }

    /**
     * Called when the plugin shuts down.
     */
    override fun shutdown() {
        logger.at(Level.INFO).log("Disabling QuickSleep Plugin...")

        // The scheduler is stopped first so no scheduleCheck call can reach sleepManager after its
        // shutdown. A running check gets up to one second to finish before it is interrupted.
        scheduler.shutdown()
        try {
            if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                scheduler.shutdownNow()
            }
        } catch (e: InterruptedException) {
            scheduler.shutdownNow()
        }

        sleepManager.shutdown()

        logger.at(Level.INFO).log("QuickSleep Plugin disabled!")
    }

    /**
     * Register event listeners.
     */
    private fun registerListeners() {
        // Log player disconnects
        eventRegistry.register(PlayerDisconnectEvent::class.java) { event ->
            val playerRef = event.playerRef
            // Logged at FINE, so this only appears when the logger is set to a detailed level.
            logger.at(Level.FINE).log("Player %s disconnected", playerRef.username)
        }

        logger.at(Level.INFO).log("Event listeners registered")
    }

    /**
     * Register commands.
     */
    private fun registerCommands() {
        // Register the main QuickSleep command with all subcommands
        commandRegistry.registerCommand(QuickSleepCommand(this))

        logger.at(Level.INFO).log("Commands registered")
    }

    /**
     * Execute a command as the server console.
     *
     * @param command The command to execute
     */
    fun executeCommand(command: String) {
        try {
            // Any exception from the lookup or the handler is logged at SEVERE and not rethrown,
            // so callers cannot tell whether the command failed.
            val commandManager = CommandManager.get()

            // Create a console sender
            val consoleSender = object : CommandSender {
                // Replies to this sender go to the plugin log, and both hasPermission overloads
                // return true for every permission.
                override fun getDisplayName(): String = "QuickSleep"
                override fun getUuid(): UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
                override fun sendMessage(message: Message) {
                    logger.at(Level.INFO).log("[Command] %s", message.rawText)
                }
                override fun hasPermission(permission: String): Boolean = true
                override fun hasPermission(permission: String, defaultValue: Boolean): Boolean = true
            }

            commandManager.handleCommand(consoleSender, command)
            logger.at(Level.INFO).log("Executed command: %s", command)
        } catch (e: Exception) {
            logger.at(Level.SEVERE).log("Failed to execute command '%s': %s", command, e.message)
        }
    }

    /**
     * Execute a command and capture its output.
     *
     * @param command The command to execute
     * @return List of output lines
     */
    fun executeCommandWithOutput(command: String): List<String> {
        // sendMessage fills this list. It is returned even after an exception and then holds only
        // the lines received before the failure.
        val output = mutableListOf<String>()
        try {
            val commandManager = CommandManager.get()
            // Console sender that collects the messages it receives
            val consoleSender = object : CommandSender {
                override fun getDisplayName(): String = "QuickSleep"
                override fun getUuid(): UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
                override fun sendMessage(message: Message) {
                    output.add(message.rawText)
                }
                override fun hasPermission(permission: String): Boolean = true
                override fun hasPermission(permission: String, defaultValue: Boolean): Boolean = true
            }
            commandManager.handleCommand(consoleSender, command)
        } catch (e: Exception) {
            logger.at(Level.WARNING).log("Failed to execute command '%s': %s", command, e.message)
        }
        return output
    }

    /**
     * Reload the plugin configuration.
     */
    fun reloadConfig() {
        // languageManager.reload runs after the new config is assigned, so anything it reads from
        // pluginConfig sees the reloaded values.
        pluginConfig = PluginConfig.load(this)
        languageManager.reload()
        logger.at(Level.INFO).log(
            "Configuration reloaded. Sleep percentage: %.0f%%, Language: %s",
            pluginConfig.clampedSleepPercentage * 100,
            pluginConfig.language
        )
    }
}
