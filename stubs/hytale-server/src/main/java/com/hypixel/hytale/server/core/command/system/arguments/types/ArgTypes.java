// Stand-in for the Hytale server API (not the real server): the argument types the plugins use.
package com.hypixel.hytale.server.core.command.system.arguments.types;

public final class ArgTypes {
    public static final ArgumentType<Integer> INTEGER = new ArgumentType<>("an integer", Integer::valueOf);
    public static final ArgumentType<String> STRING = new ArgumentType<>("a word", text -> text);

    private ArgTypes() {
    }
}
