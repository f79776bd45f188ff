// Stand-in for the Hytale server API (not the real server): a command that runs at once on the caller's thread.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

public abstract class CommandBase extends AbstractCommand {
    protected CommandBase(String name, String description) {
        super(name, description);
    }

    protected CommandBase(String description) {
        super(description);
    }

    protected abstract void executeSync(CommandContext context);

    @Override
    protected final void execute(CommandContext context) {
        executeSync(context);
    }
}
