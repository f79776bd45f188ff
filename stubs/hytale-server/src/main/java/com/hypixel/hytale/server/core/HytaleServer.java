// Stand-in for the Hytale server (not the real server): loads the plugin jars in mods/, runs
// setup() then start() on each, reads console lines until stop or end of input, then runs
// shutdown() on each.
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.Universe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Stream;

public final class HytaleServer {
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "HytaleServer scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private static final HytaleLogger LOGGER = HytaleLogger.get("HytaleServer");
    private static volatile HytaleServer current;

    private final Universe universe = new Universe();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandManager commandManager = new CommandManager();
    private final AssetModule assetModule = new AssetModule();
    private final List<Map.Entry<Class<?>, Consumer<Object>>> listeners = new CopyOnWriteArrayList<>();
    private final StandInConsole console = new StandInConsole(this);

    private HytaleServer() {
    }

    /** The running server; null when none runs. */
    public static HytaleServer get() {
        return current;
    }

    public Universe getUniverse() {
        return universe;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public AssetModule getAssetModule() {
        return assetModule;
    }

    @SuppressWarnings("unchecked")
    public <E> void addListener(Class<E> type, Consumer<E> listener) {
        listeners.add(Map.entry(type, event -> listener.accept((E) event)));
    }

    public void dispatch(Object event) {
        for (Map.Entry<Class<?>, Consumer<Object>> listener : listeners) {
            if (listener.getKey().isInstance(event)) {
                try {
                    listener.getValue().accept(event);
                } catch (RuntimeException | LinkageError e) {
                    LOGGER.at(Level.SEVERE).withCause(e).log("Listener failed on %s", event.getClass().getSimpleName());
                }
            }
        }
    }

    /** Starts a server with the given plugin jars (or folders laid out like one). */
    public static HytaleServer start(List<Path> plugins) {
        HytaleServer server = new HytaleServer();
        current = server;
        server.console.registerBuiltInCommands();
        plugins.forEach(server.pluginManager::load);
        server.pluginManager.setupAll();
        server.pluginManager.startAll();
        LOGGER.at(Level.INFO).log("Server started with %d plugin(s)", plugins.size());
        return server;
    }

    /** Runs one console line: a console verb, else a command run as the console. */
    public void console(String line) {
        console.handle(line);
    }

    /** Disconnects every player, then runs shutdown() on each plugin. */
    public void stop() {
        console.disconnectAll();
        pluginManager.shutdownAll();
        universe.getDefaultWorld().shutdown();
        current = null;
        LOGGER.at(Level.INFO).log("Server stopped");
    }

    public static void main(String[] args) throws IOException {
        Path mods = Path.of("mods");
        List<Path> jars = List.of();
        if (Files.isDirectory(mods)) {
            try (Stream<Path> files = Files.list(mods)) {
                jars = files.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
            }
        }
        HytaleServer server = start(jars);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.console(line);
            }
        }
        server.stop();
        System.exit(0);
    }
}
