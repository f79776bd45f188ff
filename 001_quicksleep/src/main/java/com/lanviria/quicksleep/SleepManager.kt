package com.lanviria.quicksleep

import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSleep
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence
import com.hypixel.hytale.server.core.Message
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource
import com.hypixel.hytale.server.core.universe.PlayerRef
import com.hypixel.hytale.server.core.universe.Universe
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import kotlin.math.ceil

/**
 * Core sleep logic manager.
 *
 * Handles all sleep-related business logic for the QuickSleep plugin, including:
 * - Tracking which players are sleeping
 * - Checking if enough players are sleeping to skip the night
 * - Broadcasting messages to players
 * - Skipping the night via the time command
 *
 * Thread Safety:
 * - Uses a concurrent set for player tracking
 * - Sleep checks are executed on the world thread
 * - Lazily cached component types avoid repeated lookups
 *
 * Performance:
 * - Cached component type lookups
 * - Efficient set operations for change detection
 * - Pre-compiled regex for color code stripping
 *
 * @property plugin Reference to the main plugin instance
 */
class SleepManager(private val plugin: QuickSleepPlugin) {
    companion object {
        /** Night end time (4:45 AM) */
        const val NIGHT_END_HOUR = 4
        /**
         * The night end is fixed, and only the start comes from config.
         */
        const val NIGHT_END_MINUTE = 45

        /**
         * Lazy, so each lookup happens on first use rather than when the class loads.
         */
        private val SOMNOLENCE_TYPE by lazy { PlayerSomnolence.getComponentType() }
        private val TIME_RESOURCE_TYPE by lazy { WorldTimeResource.getResourceType() }

        // Pre-compiled regex patterns for performance
        private val COLOR_CODE_REGEX = Regex("&[0-9a-fk-or]")
    }

    // Thread-safe set to track which players are currently sleeping
    private val currentlySleepingPlayers = ConcurrentHashMap.newKeySet<UUID>()

    // Reusable set for eligible player computation (avoids allocations)
    private val tempUuidSet = HashSet<UUID>()

    // Threshold timing for delayed skip
    private var thresholdReachedTime: Long = 0L

    private var thresholdAnnounced: Boolean = false

    // Flag to track if we've already skipped this night (prevents loop)
    private var nightAlreadySkipped: Boolean = false

    // Prevents concurrent checks from overlapping
    private val checkInProgress = AtomicBoolean(false)

    /**
     * Schedules a check on the world thread.
     * Thread-safe: only one check runs at a time.
     */
    fun scheduleCheck() {
        // A second call while a check is queued or running returns without scheduling anything.
        // The flag is released on the world thread after the check, or right away if there is no
        // default world or scheduling throws.
        if (!checkInProgress.compareAndSet(false, true)) {
            return
        }

        try {
            val universe = Universe.get()
            // If there is no default world, the elvis branch releases the flag, because nothing
            // was queued to release it.
            universe.defaultWorld?.execute {
                try {
                    checkSleepingPlayers()
                } finally {
                    // Released in finally so that an exception inside the check cannot leave the
                    // flag set, which would block every later check.
                    checkInProgress.set(false)
                }
            }
                ?: checkInProgress.set(false)
        } catch (e: Exception) {
            checkInProgress.set(false)
            plugin.logger.at(Level.WARNING).log("Error scheduling sleep check: %s", e.message)
        }
    }

    /**
     * Checks all players in the world and determines if the night should be skipped.
     * Must be called on the world thread since it accesses player components.
     *
     * Workflow:
     * 1. Collects all players in the default world
     * 2. Identifies players currently in bed
     * 3. Calculates required sleepers based on configured percentage
     * 4. Tracks newly-entered players and broadcasts messages
     * 5. Handles delayed skip logic with configurable delay
     * 6. Resets state when no one is in bed or it is no longer night
     */
    private fun checkSleepingPlayers() {
        val universe = Universe.get()
        val world = universe.defaultWorld ?: return
        val allPlayers = universe.players

        // An empty server returns before any reset, so skip and countdown state carry over until
        // someone is back in the world.
        if (allPlayers.isEmpty()) {
            return
        }

        // Get all players in the default world
        val eligiblePlayers = getEligiblePlayers(allPlayers)

        // Get players currently in bed
        val playersInBed = getPlayersInBed(allPlayers)
        val currentlySleepingUuids = playersInBed.map { it.uuid }.toSet()

        val sleepingCount = playersInBed.size
        val totalCount = eligiblePlayers.size

        // Early exit if no eligible players
        if (totalCount == 0) {
            return
        }

        // If no one is in bed, reset all state for the next night
        if (sleepingCount == 0) {
            // The skip flag is reset only here. Another skip therefore needs the moment when
            // nobody in the world is in bed.
            nightAlreadySkipped = false
            thresholdReachedTime = 0L
            thresholdAnnounced = false
            currentlySleepingPlayers.clear()
            return
        }

        // If we've already skipped this night, just update the tracking set
        // without sending messages. Players may still be in bed from the previous
        // night waiting for morning.
        if (nightAlreadySkipped) {
            // After a skip, players still in bed stay tracked but get no further messages until
            // everyone is out of bed.
            updateSleepingPlayersIfChanged(currentlySleepingUuids)
            return
        }

        // Outside the night window, clear bed tracking
        val isNight = isNightTime()
        // Clearing the tracking set here means players already in bed when night begins count as
        // newly entered on the first night check, so a progress message goes out.
        if (!isNight) {
            if (currentlySleepingPlayers.isNotEmpty()) {
                plugin.logger.at(Level.FINE).log("Not nighttime - clearing bed tracking")
                currentlySleepingPlayers.clear()
                thresholdReachedTime = 0L
                thresholdAnnounced = false
            }
            return
        }

        // Get required percentage from config and calculate required players
        val requiredPercentage = plugin.pluginConfig.clampedSleepPercentage
        // For example, 5 players at 0.5 gives ceil(2.5) = 3. A percentage of 0 still needs one
        // sleeper.
        val requiredPlayers = ceil(totalCount * requiredPercentage).toInt().coerceAtLeast(1)

        // Find newly entered bed UUIDs
        val newlyEnteredBed = currentlySleepingUuids.filter { it !in currentlySleepingPlayers }
        val now = System.currentTimeMillis()

        val thresholdMet = sleepingCount >= requiredPlayers

        // Broadcast progress only when someone new entered a bed (and not when threshold met)
        if (newlyEnteredBed.isNotEmpty() && !thresholdMet) {
            val progressMessage =
                plugin.languageManager.get(
                    "sleep.progress",
                    "sleeping" to sleepingCount,
                    "total" to totalCount,
                    "required" to requiredPlayers,
                )
            plugin.executeCommand("say $progressMessage")
        }

        // Update the currently sleeping players set
        updateSleepingPlayersIfChanged(currentlySleepingUuids)

        if (thresholdMet) {
            // A negative configured delay behaves like no delay.
            val delayMs = plugin.pluginConfig.skipDelayMs.coerceAtLeast(0L)

            // A value of 0 means no countdown is running. It is set once per countdown, so later
            // checks measure elapsed time from the first check where the threshold was met.
            if (thresholdReachedTime == 0L) {
                thresholdReachedTime = now
                if (!thresholdAnnounced) {
                    if (delayMs > 0L) {
                        // For example, 2500 ms is shown as "2.5".
                        val delaySeconds = "%.1f".format(delayMs / 1000.0)
                        val countdownMessage =
                            plugin.languageManager.get(
                                "sleep.skipping_countdown",
                                "delay" to delaySeconds,
                            )
                        plugin.executeCommand("say $countdownMessage")
                    } else {
                        val message = plugin.languageManager.get("sleep.skipping")
                        plugin.executeCommand("say $message")
                    }
                    thresholdAnnounced = true
                }
            }

            // Check if delay has elapsed
            val elapsed = now - thresholdReachedTime
            // No timer runs here. The skip happens on the first check at or after the delay, so it
            // can come later than configured if checks are sparse. With a delay of 0, the skip
            // happens in the same check that reached the threshold.
            if (elapsed >= delayMs) {
                skipNight()
                // Set right after the commands are issued, whether or not the time actually
                // changed.
                nightAlreadySkipped = true
                // Reset threshold timing after skipping
                thresholdReachedTime = 0L
                thresholdAnnounced = false
            }
        } else {
            // Threshold no longer met, reset timing
            if (thresholdReachedTime != 0L) {
                // Falling below the threshold cancels the countdown. Reaching it again restarts
                // the full delay and repeats the announcement.
                thresholdReachedTime = 0L
                thresholdAnnounced = false
            }
        }
    }

    /**
     * Updates the currently sleeping players set only if it has changed.
     * Optimizes performance by avoiding unnecessary clear/addAll operations.
     *
     * @param newUuids The new set of UUIDs to track
     */
    private fun updateSleepingPlayersIfChanged(newUuids: Set<UUID>) {
        // Equal sizes plus containsAll means the sets are equal, since neither holds duplicates.
        if (currentlySleepingPlayers.size != newUuids.size || !currentlySleepingPlayers.containsAll(newUuids)) {
            currentlySleepingPlayers.clear()
            currentlySleepingPlayers.addAll(newUuids)
        }
    }

    /**
     * Gets all players in the default world who count for sleep calculations.
     *
     * @param allPlayers All players currently online
     * @return Players that are in the default world
     */
    private fun getEligiblePlayers(allPlayers: List<PlayerRef>): List<PlayerRef> {
        val world = Universe.get().defaultWorld ?: return emptyList()

        // Reuse temp set to avoid allocations
        tempUuidSet.clear()
        // tempUuidSet is a plain HashSet. It is only used from checkSleepingPlayers, which runs
        // only through scheduleCheck on the world thread.
        world.playerRefs.forEach { tempUuidSet.add(it.uuid) }

        val playersInWorld = allPlayers.filter { it.uuid in tempUuidSet }
        return if (plugin.pluginConfig.excludeSpectators) {
            // Both branches return the same list; spectators are not filtered
            playersInWorld
        } else {
            playersInWorld
        }
    }

    /**
     * Gets all players currently in bed.
     * Checks each player's PlayerSomnolence component state.
     *
     * @param allPlayers All players to check
     * @return List of players currently sleeping in beds
     */
    private fun getPlayersInBed(allPlayers: List<PlayerRef>): List<PlayerRef> =
        allPlayers.filter(::isPlayerInBed)

    /**
     * Checks if a player is currently in a bed.
     *
     * Uses the player's PlayerSomnolence component to determine sleep state.
     *
     * @param player The player to check
     * @return true if player is sleeping, false otherwise
     */
    private fun isPlayerInBed(player: PlayerRef): Boolean =
        try {
            val world = Universe.get().defaultWorld ?: return false

            // Only players in the default world count, so sleepers are always a subset of the
            // eligible players.
            val isInDefaultWorld = world.playerRefs.any { it.uuid == player.uuid }

            if (!isInDefaultWorld) {
                return false
            }

            // Get the player's somnolence component
            val somnolence = player.getComponent(SOMNOLENCE_TYPE)

            if (somnolence != null) {
                // PlayerSomnolence tracks the player's sleep state
                val sleepState = somnolence.sleepState
                // Check if PlayerSleep is not FullyAwake
                return sleepState != null && sleepState !is PlayerSleep.FullyAwake
            } else {
                // Try holder fallback
                val holder = player.holder
                // The holder is consulted only when the ref itself returned no somnolence
                // component.
                if (holder != null) {
                    val holderSomnolence = holder.getComponent(SOMNOLENCE_TYPE)
                    if (holderSomnolence != null) {
                        val sleepState = holderSomnolence.sleepState
                        // Check if PlayerSleep is not FullyAwake
                        return sleepState != null && sleepState !is PlayerSleep.FullyAwake
                    }
                }
            }

            false
        } catch (e: Exception) {
            // Any failure counts the player as awake, and it is logged only at FINE.
            plugin.logger.at(Level.FINE).log("Could not check bed state for %s: %s", player.username, e.message)
            false
        }

    /**
     * Skips the night by setting the world time to day.
     * Broadcasts a good morning message, then runs the "time day" command.
     */
    private fun skipNight() {
        // Broadcast the message before changing time
        val goodMorningMessage = plugin.languageManager.get("sleep.good_morning")
        // Sent before the time change so it arrives while players are still in bed.
        plugin.executeCommand("say $goodMorningMessage")
        plugin.executeCommand("time day")
    }

    /**
     * Broadcasts a progress update to all players showing
     * how many players are sleeping.
     *
     * Includes a player name, current sleeper count, and required threshold.
     *
     * @param playerName Name of player who entered bed
     * @param sleepingCount Current number of players sleeping
     * @param requiredPlayers Number of players needed to skip night
     */
    private fun broadcastSleepMessage(
        playerName: String,
        sleepingCount: Int,
        requiredPlayers: Int,
    ) {
        val message =
            plugin.languageManager.get(
                "sleep.progress",
                "player" to playerName,
                "sleeping" to sleepingCount,
                "required" to requiredPlayers,
            )
        broadcastMessage(message)
    }

    /**
     * Broadcasts the good morning message to all players.
     */
    private fun broadcastNightSkipped() {
        broadcastMessage(plugin.languageManager.get("sleep.good_morning"))
    }

    /**
     * Broadcasts a message to all players in the server.
     * Strips Minecraft-style color codes before broadcasting.
     *
     * Message formatting:
     * - Removes &0-&9, &a-&f, &k-&r color codes
     * - Uses PlayerRef.sendMessage() to deliver to all connected players
     *
     * @param messageText Message text to send (may contain color codes)
     */
    private fun broadcastMessage(messageText: String) {
        // Only lowercase codes are removed: digits, a–f, k–o and r. For example, "&aHi" becomes
        // "Hi", but "&AHi" is left unchanged.
        val cleanText = stripColorCodes(messageText)
        try {
            val universe = Universe.get()
            val message = Message.raw(cleanText)
            universe.players.forEach { playerRef ->
                playerRef.sendMessage(message)
            }
        } catch (e: Exception) {
            plugin.logger.at(Level.WARNING).log("Failed to broadcast message: %s", e.message)
        }
    }

    /**
     * Strips Minecraft-style color codes from a message.
     *
     * Removes color codes like &a, &b, &c, etc. (ampersand followed by a code character).
     *
     * @param message The message to strip color codes from
     * @return Message with color codes removed
     */
    private fun stripColorCodes(message: String): String = COLOR_CODE_REGEX.replace(message, "")

    /**
     * Checks if it's currently night time in the game world.
     *
     * Night is defined as: after configured startHour:startMinute OR before 4:45 (next day).
     *
     * @return true if current time is night, false otherwise
     */
    private fun isNightTime(): Boolean =
        try {
            val universe = Universe.get()
            val world = universe.defaultWorld ?: return false
            val store = world.entityStore.store
            val timeResource = store.getResource(TIME_RESOURCE_TYPE)

            val gameDateTime = timeResource.gameDateTime
            val currentHour = gameDateTime.hour
            val currentMinute = gameDateTime.minute

            val startHour = plugin.pluginConfig.nightStartHour
            val startMinute = plugin.pluginConfig.nightStartMinute

            // Convert current time to minutes for easier comparison
            val currentTimeMinutes = currentHour * 60 + currentMinute
            // For example, a start of 19:30 gives 1170, which is greater than the end of 285, so
            // the window wraps: 23:00 (1380) and 3:00 (180) are night, 12:00 is not. A start of
            // 1:00 (60) gives only 1:00 up to 4:44.
            val nightStartMinutes = startHour * 60 + startMinute
            // NIGHT_END = 4:45 AM = 4*60 + 45 = 285 minutes
            val nightEndMinutes = NIGHT_END_HOUR * 60 + NIGHT_END_MINUTE

            // Night is: currentTime >= startTime OR currentTime < NIGHT_END
            val isNight =
                if (nightStartMinutes > nightEndMinutes) {
                    // Normal case: night wraps past midnight, so it is after start OR before end
                    currentTimeMinutes >= nightStartMinutes || currentTimeMinutes < nightEndMinutes
                } else {
                    // Start at or before end: night is between start and end
                    currentTimeMinutes >= nightStartMinutes && currentTimeMinutes < nightEndMinutes
                }

            plugin.logger.at(
                Level.FINE,
            ).log(
                "Time check: %d:%02d, isNight=%s (night is %d:%02d-%d:%02d)",
                currentHour,
                currentMinute,
                isNight,
                startHour,
                startMinute,
                NIGHT_END_HOUR,
                NIGHT_END_MINUTE,
            )
            isNight
        } catch (e: Exception) {
            plugin.logger.at(Level.WARNING).log("Error checking time: %s", e.message)
            false // Default to not skipping if we can't check time
        }

    /**
     * Cleans up resources when plugin shuts down.
     * Clears tracking data to ensure clean state on plugin reload.
     */
    fun shutdown() {
        currentlySleepingPlayers.clear()
        nightAlreadySkipped = false
        thresholdReachedTime = 0L
        thresholdAnnounced = false
    }
}
