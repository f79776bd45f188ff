/*
 * Runs the QuickSleep mod end to end by sending console commands to a test server, then checking
 * the text the server returns and the files it keeps under mods/QuickSleep. The start method gives
 * each test a new server from start(true), and stop closes it. Tests that edit the files close the
 * server first and start it again with start(false), which reads those files as they were written.
 * The run, await and output methods return server text, which the tests search with contains and
 * indexOf.
 */
package com.lanviria.quicksleep

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.TestServer
import java.io.File

/** QuickSleep as the stand-in server loads it, driven through the server console. */
class QuickSleepTest {
    private lateinit var server: TestServer
    /**
     * This is a relative path, so it resolves against the working directory. Tests read it to see
     * what was saved, and overwrite it before start(false) to feed the server their own input.
     */
    private val config = File("mods/QuickSleep/config.json")

    @BeforeEach
    fun start() {
        server = TestServer.start(true)
    }

    @AfterEach
    fun stop() {
        server.close()
    }

    /**
     * start(false) keeps the files, so every setting the next run shows must have been saved by
     * the run that was just closed.
     */
    private fun restart() {
        server.close()
        server = TestServer.start(false)
    }

    /**
     * Counts the morning greetings sent to Alice. Kotlin's split with a String delimiter matches
     * the text literally and keeps empty pieces at the ends, so a log holding two greetings splits
     * into three pieces and gives 2.
     */
    private fun mornings() = server.output().split("[to Alice] Good morning!").size - 1

    @Test
    fun `start creates the config and the language files`() {
        // The default percentage is stored as the fraction 0.5, which the settings listing shows
        // as 50%.
        assertTrue(config.readText().contains("\"sleepPercentage\": 0.5"))
        assertTrue(File("mods/QuickSleep/lang/en.yml").isFile)
        assertTrue(File("mods/QuickSleep/lang/es.yml").isFile)
    }

    @Test
    fun `enough sleepers skip the night after the countdown`() {
        // With two players and the default 50%, one sleeper is enough. The default 500 ms delay
        // appears in the countdown as 0.5 seconds.
        server.run("join Alice", "join Bob", "time 23:00", "sleep Alice")
        val out = server.await("[to Bob] Good morning!")
        val countdown = out.indexOf("[to Bob] Enough players are sleeping. Skipping the night in 0.5 seconds...")
        // The countdown reaches Bob before the skip greets Alice, so the wait happens before the
        // night is skipped.
        assertTrue(countdown >= 0 && countdown < out.indexOf("[to Alice] Good morning!"), out)
        assertTrue(server.run("time").contains("The time is 07:00"))
    }

    @Test
    fun `with no delay the night is skipped at once`() {
        // A delay of 0 sends the message without a countdown, and it gives no seconds.
        server.run("join Alice", "quicksleep delay 0", "time 23:00", "sleep Alice")
        val out = server.await("Good morning!")
        assertTrue(out.contains("[to Alice] Enough players are sleeping. Skipping the night..."), out)
        assertTrue(server.run("time").contains("The time is 07:00"))
    }

    @Test
    fun `required sleepers round up and too few only get progress`() {
        // Three players at 50% need 1.5 sleepers, rounded up to 2, so Alice alone only produces
        // the progress line.
        server.run("join Alice", "join Bob", "join Carol", "quicksleep delay 0", "time 23:00", "sleep Alice")
        server.await("[to Carol] 1 of 3 players are sleeping (2 needed to skip the night)")
        // The pause gives a skip time to happen, so the count of zero shows that none did.
        TestServer.pause(1500)
        assertEquals(0, mornings())
        assertTrue(server.run("time").contains("The time is 23:00"))
        server.run("sleep Bob")
        server.await("Good morning!")
    }

    @Test
    fun `the night window wraps past midnight and daytime never skips`() {
        // At noon a sleeper changes nothing. Moving the clock to 03:00 while Alice is still in bed
        // skips the night, so the night window runs on past midnight.
        server.run("join Alice", "quicksleep delay 0", "time 12:00", "sleep Alice")
        TestServer.pause(1500)
        assertEquals(0, mornings())
        server.run("time 03:00")
        server.await("Good morning!")
    }

    @Test
    fun `one skip a night until nobody is in bed`() {
        server.run("join Alice", "quicksleep delay 0", "time 23:00", "sleep Alice")
        server.await("Good morning!")
        // Alice is still in bed from the first skip, so returning to 23:00 must not skip a second
        // time.
        server.run("time 23:00")
        TestServer.pause(1500)
        assertEquals(1, mornings())
        // Waking empties the bed. After the pause, a new sleep skips again and makes the second
        // morning.
        server.run("wake Alice")
        TestServer.pause(2500)
        server.run("sleep Alice")
        server.await("Good morning!")
        assertEquals(2, mornings())
    }

    @Test
    fun `quicksleep shows the settings and the commands`() {
        val out = server.run("quicksleep")
        assertTrue(out.contains("Sleep percentage: 50%") && out.contains("Skip delay: 500 ms") && out.contains("Language: en"), out)
        assertTrue(out.contains("/quicksleep reload - reload the configuration"), out)
    }

    @Test
    fun `percentage and delay are clamped and saved`() {
        // Out-of-range values are clamped: 150% becomes 100%, and a negative delay becomes 0,
        // which is reported as an instant skip. 2500 ms is also reported in seconds as 2.5.
        assertTrue(server.run("quicksleep percentage 150").contains("Sleep percentage set to 100%"))
        assertTrue(server.run("quicksleep delay -5").contains("The night is now skipped instantly"))
        assertTrue(server.run("quicksleep delay 2500").contains("Skip delay set to 2500 ms (2.5 s)"))
        val saved = config.readText()
        // The file stores the percentage as a fraction (100% as 1.0) and the delay in
        // milliseconds.
        assertTrue(saved.contains("\"sleepPercentage\": 1.0") && saved.contains("\"skipDelayMs\": 2500"), saved)
    }

    @Test
    fun `language switches the messages and an unknown code lists the available ones`() {
        // The code ES is accepted as es, and the reply already uses the new language.
        assertTrue(server.run("quicksleep language ES").contains("Idioma cambiado a es"))
        assertTrue(server.run("quicksleep").contains("Ajustes de QuickSleep:"))
        val invalid = server.run("quicksleep language xx")
        assertTrue(invalid.contains("Idioma desconocido 'xx'. Disponibles:") && invalid.contains("en") && invalid.contains("es"), invalid)
        val list = server.run("quicksleep languages")
        assertTrue(list.contains("Actual: es") && list.contains("Disponibles: en, es"), list)
    }

    @Test
    fun `settings survive a restart and reload reads the edited file`() {
        server.run("quicksleep percentage 75", "quicksleep language es")
        restart()
        assertTrue(server.run("quicksleep").contains("Porcentaje para dormir: 75%"))
        // The file now holds only the percentage. After reload the language returns to en, so the
        // reply is in English and shows 25%.
        config.writeText("{\"sleepPercentage\": 0.25}")
        val out = server.run("quicksleep reload")
        assertTrue(out.contains("Configuration reloaded") && out.contains("Sleep percentage: 25%") && out.contains("Language: en"), out)
    }

    @Test
    fun `a broken config falls back to the defaults`() {
        server.close()
        // Unparsable JSON makes the server log the failure and keep the default values.
        config.writeText("{ not json")
        server = TestServer.start(false)
        assertTrue(server.output().contains("Failed to load config, using defaults"))
        assertTrue(server.run("quicksleep").contains("Sleep percentage: 50%"))
    }

    @Test
    fun `a missing message falls back to English and then to its key`() {
        server.close()
        // The Spanish file keeps only the header, and the English file loses its help_reload line.
        // So the header comes out in Spanish, the other lines fall back to English, and
        // help_reload, found in neither file, shows as its key command.help_reload.
        File("mods/QuickSleep/lang/es.yml").writeText("command:\n  settings_header: \"Ajustes\"\n")
        val english = File("mods/QuickSleep/lang/en.yml")
        english.writeText(english.readLines().filterNot { it.contains("help_reload") }.joinToString("\n"))
        config.writeText("{\"language\": \"es\"}")
        server = TestServer.start(false)
        val out = server.run("quicksleep")
        assertTrue(out.contains("Ajustes") && out.contains("Skip delay: 500 ms") && out.contains("command.help_reload"), out)
    }

    @Test
    fun `players need the permission that operators have`() {
        server.run("join Bob")
        // Bob is not an operator, so the command is refused and no settings reach him. After op,
        // the same command succeeds.
        assertTrue(server.run("as Bob quicksleep").contains("[to Bob] You do not have permission"))
        assertFalse(server.output().contains("[to Bob] QuickSleep settings:"))
        server.run("op Bob")
        assertTrue(server.run("as Bob quicksleep").contains("[to Bob] QuickSleep settings:"))
    }
}
