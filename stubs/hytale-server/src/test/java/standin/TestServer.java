package standin;

import com.hypixel.hytale.server.core.HytaleServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs the stand-in server in the test's JVM with the module's own plugin (target/classes, loaded
 * as the server loads a jar), in the working directory surefire sets (target/test-run), and
 * captures what it prints.
 */
public final class TestServer implements AutoCloseable {
    private static final PrintStream CONSOLE = System.out;
    private static final long TIMEOUT_MS = 8000;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final HytaleServer server;
    private int mark;

    private TestServer(boolean fresh) throws IOException {
        if (fresh && Files.exists(Path.of("mods"))) {
            try (Stream<Path> files = Files.walk(Path.of("mods"))) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                CONSOLE.write(b);
                synchronized (captured) {
                    captured.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        server = HytaleServer.start(List.of(Path.of("../classes").toAbsolutePath()));
    }

    /** Starts a server; fresh removes the mods/ folder (configs, settings) first. */
    public static TestServer start(boolean fresh) throws IOException {
        return new TestServer(fresh);
    }

    /** Everything printed since the server started. */
    public String output() {
        synchronized (captured) {
            return captured.toString(StandardCharsets.UTF_8);
        }
    }

    /** Runs console lines and returns what they printed. */
    public String run(String... lines) {
        mark = output().length();
        for (String line : lines) {
            server.console(line);
        }
        return output().substring(mark);
    }

    /** Waits until the output since the last run holds the text; returns that output. */
    public String await(String text) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!output().substring(mark).contains(text)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Waited for \"" + text + "\" in:\n" + output().substring(mark));
            }
            pause(50);
        }
        return output().substring(mark);
    }

    /** Runs a line again and again until what it prints holds the text; returns that print. */
    public String poll(String line, String text) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        String printed = run(line);
        while (!printed.contains(text)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("'" + line + "' never showed \"" + text + "\":\n" + printed);
            }
            pause(50);
            printed = run(line);
        }
        return printed;
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        server.stop();
        System.setOut(CONSOLE);
    }
}
