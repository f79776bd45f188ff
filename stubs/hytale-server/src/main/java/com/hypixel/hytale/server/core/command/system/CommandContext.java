// Stand-in for the Hytale server API (not the real server): one run of a command: its sender, the line as typed and the parsed arguments.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;

import java.util.Map;

public final class CommandContext {
    private final CommandSender sender;
    private final String inputString;
    private final Map<RequiredArg<?>, Object> arguments;

    CommandContext(CommandSender sender, String inputString, Map<RequiredArg<?>, Object> arguments) {
        this.sender = sender;
        this.inputString = inputString;
        this.arguments = arguments;
    }

    public CommandSender sender() {
        return sender;
    }

    public String getInputString() {
        return inputString;
    }

    public void sendMessage(Message message) {
        sender.sendMessage(message);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(RequiredArg<T> argument) {
        return (T) arguments.get(argument);
    }
}
