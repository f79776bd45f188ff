// Stand-in for the Hytale server API (not the real server): where a plugin registers its commands.
package com.hypixel.hytale.server.core.command.system;

public final class CommandRegistry {
    private final String owner;

    public CommandRegistry(String owner) {
        this.owner = owner;
    }

    public void registerCommand(AbstractCommand command) {
        command.setOwner(owner);
        CommandManager.get().register(command);
    }
}
