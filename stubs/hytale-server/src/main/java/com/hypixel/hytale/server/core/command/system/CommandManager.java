// Stand-in for the Hytale server API (not the real server): the registered commands, looked up by name or alias, case-insensitively.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommandManager {
    private final Map<String, AbstractCommand> commands = new ConcurrentHashMap<>();

    public static CommandManager get() {
        return HytaleServer.get().getCommandManager();
    }

    public void register(AbstractCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            commands.put(alias.toLowerCase(Locale.ROOT), command);
        }
    }

    /** Runs a command line, with or without its leading slash. */
    public void handleCommand(CommandSender sender, String commandLine) {
        String input = commandLine.trim();
        String[] tokens = (input.startsWith("/") ? input.substring(1) : input).trim().split("\\s+");
        AbstractCommand command = commands.get(tokens[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Message.raw("Unknown command: " + tokens[0]));
            return;
        }
        command.dispatch(sender, input, Arrays.asList(tokens).subList(1, tokens.length));
    }
}
