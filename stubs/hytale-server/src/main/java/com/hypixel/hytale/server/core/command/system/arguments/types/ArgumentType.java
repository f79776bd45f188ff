// Stand-in for the Hytale server API (not the real server): how a command argument is parsed.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import java.util.function.Function;

public final class ArgumentType<T> {
    private final String description;
    private final Function<String, T> parser;

    ArgumentType(String description, Function<String, T> parser) {
        this.description = description;
        this.parser = parser;
    }

    public String getDescription() {
        return description;
    }

    /** Throws IllegalArgumentException when the text is not a value of this type. */
    public T parse(String text) {
        return parser.apply(text);
    }
}
