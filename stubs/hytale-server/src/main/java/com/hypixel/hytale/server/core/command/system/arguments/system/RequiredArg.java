// Stand-in for the Hytale server API (not the real server): a required command argument.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public final class RequiredArg<T> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArg(String name, String description, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    public T get(CommandContext context) {
        return context.get(this);
    }
}
