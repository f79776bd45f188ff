// Stand-in for the Hytale server API (not the real server): a command with subcommands, aliases,
// required arguments, usage variants and a generated permission.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractCommand {
    private final String name;
    private final List<String> aliases = new ArrayList<>();
    private final Map<String, AbstractCommand> subCommands = new LinkedHashMap<>();
    private final List<AbstractCommand> usageVariants = new ArrayList<>();
    private final List<RequiredArg<?>> requiredArgs = new ArrayList<>();
    private boolean allowsExtraArguments;
    private AbstractCommand parent;
    /** "group.name" of the plugin that registered the root command; null for the server's own. */
    private String owner;

    protected AbstractCommand(String name, String description) {
        this.name = name;
    }

    /** A name-less command, used as a usage variant of its parent. */
    protected AbstractCommand(String description) {
        this(null, description);
    }

    public String getName() {
        return name;
    }

    public void addAliases(String... names) {
        aliases.addAll(List.of(names));
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void addSubCommand(AbstractCommand command) {
        command.parent = this;
        subCommands.put(command.name.toLowerCase(Locale.ROOT), command);
        for (String alias : command.aliases) {
            subCommands.put(alias.toLowerCase(Locale.ROOT), command);
        }
    }

    public void addUsageVariant(AbstractCommand command) {
        command.parent = this;
        usageVariants.add(command);
    }

    public void setAllowsExtraArguments(boolean allowsExtraArguments) {
        this.allowsExtraArguments = allowsExtraArguments;
    }

    protected <T> RequiredArg<T> withRequiredArg(String name, String description, ArgumentType<T> type) {
        RequiredArg<T> arg = new RequiredArg<>(name, description, type);
        requiredArgs.add(arg);
        return arg;
    }

    protected boolean canGeneratePermission() {
        return true;
    }

    public String getPermission() {
        if (!canGeneratePermission()) {
            return null;
        }
        AbstractCommand root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        String prefix = root.owner == null ? "hytale" : root.owner;
        return (prefix + ".command." + getPath().replace(' ', '.')).toLowerCase(Locale.ROOT);
    }

    protected abstract void execute(CommandContext context);

    void setOwner(String owner) {
        this.owner = owner;
    }

    private String getPath() {
        if (parent == null) {
            return name;
        }
        return name == null ? parent.getPath() : parent.getPath() + " " + name;
    }

    private boolean accepts(int argumentCount) {
        return argumentCount == requiredArgs.size() || allowsExtraArguments && argumentCount > requiredArgs.size();
    }

    private String usage() {
        StringBuilder usage = new StringBuilder("/").append(getPath());
        for (RequiredArg<?> arg : requiredArgs) {
            usage.append(" <").append(arg.getName()).append('>');
        }
        if (!subCommands.isEmpty()) {
            usage.append(" [").append(String.join("|", subCommands.keySet())).append(']');
        }
        return usage.toString();
    }

    /** Runs this command, or the subcommand or usage variant the arguments pick. */
    void dispatch(CommandSender sender, String input, List<String> args) {
        AbstractCommand sub = args.isEmpty() ? null : subCommands.get(args.get(0).toLowerCase(Locale.ROOT));
        if (sub != null) {
            sub.dispatch(sender, input, args.subList(1, args.size()));
            return;
        }
        AbstractCommand target = accepts(args.size()) ? this : null;
        for (AbstractCommand variant : usageVariants) {
            if (target == null && variant.accepts(args.size())) {
                target = variant;
            }
        }
        if (target == null) {
            String problem = args.size() < requiredArgs.size() ? "Missing argument." : "Too many arguments.";
            sender.sendMessage(Message.raw(problem + " Usage: " + usage()));
            return;
        }
        for (AbstractCommand c = target; c != null; c = c.parent) {
            String permission = c.getPermission();
            if (permission != null && !sender.hasPermission(permission)) {
                sender.sendMessage(Message.raw("You do not have permission to use this command (" + permission + ")."));
                return;
            }
        }
        Map<RequiredArg<?>, Object> values = new HashMap<>();
        for (int i = 0; i < target.requiredArgs.size(); i++) {
            RequiredArg<?> arg = target.requiredArgs.get(i);
            try {
                values.put(arg, arg.getType().parse(args.get(i)));
            } catch (IllegalArgumentException e) {
                sender.sendMessage(Message.raw("Invalid value '" + args.get(i) + "' for <" + arg.getName() + ">: expected "
                        + arg.getType().getDescription() + ". Usage: " + target.usage()));
                return;
            }
        }
        target.execute(new CommandContext(sender, input, values));
    }
}
