/*
 * Defines the /blocchio command tree, with aliases /bloc and /bl, and its subcommands: on, off,
 * toggle, pos, size and config. Each subcommand is an inner class that reads the shared
 * LookHudService and the permission flag from the enclosing instance. Each one wraps its reply
 * with prefixed. When the flag is false, every node in the tree reports a null permission. When it
 * is true, every node defers to the permission its base class computes. Except for config, each
 * subcommand checks that the sender is a Player, normalizes its string argument to lowercase, and
 * forwards the result to the service. The root command with no subcommand prints help, and it
 * first warns about an unrecognized word.
 */
package org.quarilor.plugin.command;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.quarilor.plugin.gui.BlocchioConfigGui;
import org.quarilor.plugin.hud.LookHudService;

/**
 * Root command. Its own executeSync only prints help and reports unknown subcommands, while the
 * subcommands do the actual work.
 */
public class BlocchioCommand extends CommandBase {
    private final LookHudService service;

    /**
     * Copied from the plugin config at construction and shared with every subcommand through
     * BlocchioCommand.this.
     */
    private final boolean commandsRequirePermission;

    // Only generate permissions when the config enables it.
    protected boolean canGeneratePermission() {
        return this.commandsRequirePermission;
    }

    @Override
    public String getPermission() {
        // A null permission is returned whenever the config flag is off. Otherwise the permission
        // from CommandBase is used unchanged.
        return this.commandsRequirePermission ? super.getPermission() : null;
    }

    /**
     * Base for console-capable subcommands that applies the same permission rule as the root. The
     * two constructors without a flag fix it to false, and the constructors that take only a
     * description create unnamed nodes like the usage variants below.
     */
    private abstract static class PublicCommandBase extends CommandBase {
        private final boolean commandsRequirePermission;

        protected PublicCommandBase(boolean commandsRequirePermission, @Nonnull String name, @Nonnull String description) {
            super(name, description);
            this.commandsRequirePermission = commandsRequirePermission;
        }

        protected PublicCommandBase(boolean commandsRequirePermission, @Nonnull String description) {
            super(description);
            this.commandsRequirePermission = commandsRequirePermission;
        }

        protected PublicCommandBase(@Nonnull String name, @Nonnull String description) {
            super(name, description);
            this.commandsRequirePermission = false;
        }

        protected PublicCommandBase(@Nonnull String description) {
            super(description);
            this.commandsRequirePermission = false;
        }

        protected boolean canGeneratePermission() {
            return this.commandsRequirePermission;
        }

        @Override
        public String getPermission() {
            return this.commandsRequirePermission ? super.getPermission() : null;
        }
    }

    /**
     * Same permission rule as PublicCommandBase, applied to AbstractPlayerCommand, whose execute
     * receives the player's store, entity ref, PlayerRef and world.
     */
    private abstract static class PublicPlayerCommand extends AbstractPlayerCommand {
        private final boolean commandsRequirePermission;

        protected PublicPlayerCommand(boolean commandsRequirePermission, @Nonnull String name, @Nonnull String description) {
            super(name, description);
            this.commandsRequirePermission = commandsRequirePermission;
        }

        protected PublicPlayerCommand(@Nonnull String name, @Nonnull String description) {
            super(name, description);
            this.commandsRequirePermission = false;
        }

        protected boolean canGeneratePermission() {
            return this.commandsRequirePermission;
        }

        @Override
        public String getPermission() {
            return this.commandsRequirePermission ? super.getPermission() : null;
        }
    }

    /**
     * Builds an empty root message and appends a bold "[Blocchio] " tag, then the body, so every
     * reply in this tree starts with the same tag.
     */
    private static Message prefixed(@Nonnull Message body) {
        Message root = Message.raw("");
        Message prefix = Message.raw("[Blocchio] ").bold(true).color("#A78BFA");
        return root.insert(prefix).insert(body);
    }

    /**
     * Both fields must be assigned before the subcommands are created, because each subcommand
     * constructor reads BlocchioCommand.this.commandsRequirePermission. If they were created
     * first, each one would copy the default value, false.
     */
    public BlocchioCommand(LookHudService service, boolean commandsRequirePermission) {
        super("blocchio", "Manage Blocchio HUD settings");
        this.service = service;
        this.commandsRequirePermission = commandsRequirePermission;

        // Lets input such as "/blocchio x" reach executeSync below, where the extra word is
        // reported, instead of being rejected.
        this.setAllowsExtraArguments(true);
        this.addAliases("bloc", "bl");

        this.addSubCommand(new OnCommand());
        this.addSubCommand(new OffCommand());
        this.addSubCommand(new ConfigCommand());
        this.addSubCommand(new ToggleCommand());
        this.addSubCommand(new PosCommand());
        this.addSubCommand(new SizeCommand());
    }

    /**
     * The only subcommand built on PublicPlayerCommand, so it gets the player's entity store and
     * ref directly instead of testing ctx.sender().
     */
    private class ConfigCommand extends PublicPlayerCommand {
        private ConfigCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "config", "Open Blocchio configuration UI");
        }

        @Override
        protected void execute(@Nonnull CommandContext context,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Player player = store.getComponent(ref, Player.getComponentType());
            // An entity without a Player component gets no page and no reply.
            if (player == null) {
                return;
            }

            // The GUI page receives the same LookHudService the other subcommands use, so changes
            // made in the UI and by command affect the same per-player state.
            player.getPageManager().openCustomPage(ref, store,
                    new BlocchioConfigGui(playerRef, BlocchioCommand.this.service));
        }
    }

    /**
     * Reached when no subcommand matched. Only the second whitespace-separated word is examined.
     * For example, "/bl  Foo bar" is trimmed, the slash is stripped, and it splits into
     * ["bl","Foo","bar"], so "Foo" is reported as unknown and help follows. "/blocchio HELP" and
     * "/blocchio ?" print help only, and a bare "/blocchio" gives a one-element array and prints
     * help only.
     */
    @Override
    protected void executeSync(@Nonnull CommandContext ctx) {
        // If the user typed something like "/blocchio x", report it and print help.
        String input = ctx.getInputString();
        if (input != null) {
            String normalized = input.trim();
            if (normalized.startsWith("/")) normalized = normalized.substring(1);
            // The split pattern treats runs of whitespace as one separator, so doubled spaces do
            // not produce empty words in the middle.
            String[] parts = normalized.split("\\s+");
            if (parts.length > 1) {
                String sub = parts[1].trim();
                if (!sub.isEmpty()) {
                    String lower = sub.toLowerCase();
                    if (!(lower.equals("help") || lower.equals("--help") || lower.equals("-h") || lower.equals("?"))) {
                        Message unknown = Message.raw("")
                                .insert(Message.raw("Unknown subcommand: ").color("#fbbf24"))
                                .insert(Message.raw(sub).bold(true).color("#4de3fa"))
                                .insert(Message.raw("\n").color("#e2e8f0"));
                        ctx.sendMessage(prefixed(unknown));
                        // fall through to print help
                    }
                }
            }
        }

        // This text is maintained by hand. A renamed subcommand or alias in the constructor must
        // also be changed here.
        Message body = Message.raw("")
                .insert(Message.raw("Commands:\n").bold(true).color("#e2e8f0"))
                .insert(Message.raw("/blocchio on").color("#4de3fa"))
                .insert(Message.raw(" - enable HUD\n").color("#e2e8f0"))
                .insert(Message.raw("/blocchio off").color("#4de3fa"))
                .insert(Message.raw(" - disable HUD\n").color("#e2e8f0"))
                .insert(Message.raw("/blocchio config").color("#4de3fa"))
                .insert(Message.raw(" - open config UI\n").color("#e2e8f0"))
                .insert(Message.raw("/blocchio pos <position>").color("#4de3fa"))
                .insert(Message.raw(" - set position\n").color("#e2e8f0"))
                .insert(Message.raw("/blocchio size <small|medium|large>").color("#4de3fa"))
                .insert(Message.raw(" - set size\n").color("#e2e8f0"))
                .insert(Message.raw("/blocchio toggle <on|off|toggle>").color("#94a3b8"))
                .insert(Message.raw(" - advanced\n").color("#e2e8f0"))
                .insert(Message.raw("Aliases: ").color("#e2e8f0"))
                .insert(Message.raw("/bloc, /bl").bold(true).color("#4de3fa"));

        ctx.sendMessage(prefixed(body));
    }

    /**
     * Sets the sender's HUD on. Any sender that is not a Player, such as the console, only gets
     * the player-only message.
     */
    private class OnCommand extends PublicCommandBase {
        private OnCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "on", "Enable Blocchio HUD");
        }

        @Override
        protected void executeSync(@Nonnull CommandContext ctx) {
            if (ctx.sender() instanceof Player sender) {
                BlocchioCommand.this.service.setEnabled(sender.getPlayerRef(), true);
                Message body = Message.raw("")
                    .insert(Message.raw("HUD is now ").color("#e2e8f0"))
                    .insert(Message.raw("ON").bold(true).color("#22c55e"));
                ctx.sendMessage(prefixed(body));
                return;
            }

            ctx.sendMessage(prefixed(Message.raw("This command can only be executed by a player.").color("#e2e8f0")));
        }
    }

    /**
     * Mirror of OnCommand that sets the HUD off.
     */
    private class OffCommand extends PublicCommandBase {
        private OffCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "off", "Disable Blocchio HUD");
        }

        @Override
        protected void executeSync(@Nonnull CommandContext ctx) {
            if (ctx.sender() instanceof Player sender) {
                BlocchioCommand.this.service.setEnabled(sender.getPlayerRef(), false);
                Message body = Message.raw("")
                    .insert(Message.raw("HUD is now ").color("#e2e8f0"))
                    .insert(Message.raw("OFF").bold(true).color("#f87171"));
                ctx.sendMessage(prefixed(body));
                return;
            }

            ctx.sendMessage(prefixed(Message.raw("This command can only be executed by a player.").color("#e2e8f0")));
        }
    }

    /**
     * Takes one required mode argument. "on" and "off" set the state, "toggle" flips it, and
     * anything else is rejected without changing state.
     */
    private class ToggleCommand extends PublicCommandBase {
        /**
         * The field initializer runs before the constructor body, so the argument is declared
         * before the usage variant is added.
         */
        private final RequiredArg<String> modeArg = this.withRequiredArg(
                "mode", "HUD toggle. Options: on, off, toggle. Example: /blocchio toggle off",
                ArgTypes.STRING);

        private static final String TOGGLE_HELP = "on, off, toggle";
        private static final String TOGGLE_EXAMPLE = "/blocchio toggle off";

        private ToggleCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "toggle", "Enable/disable Blocchio HUD");

            // The variant declares no arguments, and its body only prints usage text.
            this.addUsageVariant(new ToggleUsageVariant());
        }

        private class ToggleUsageVariant extends PublicCommandBase {
            private ToggleUsageVariant() {
                super(BlocchioCommand.this.commandsRequirePermission, "Show usage for /blocchio toggle");
            }

            @Override
            protected void executeSync(@Nonnull CommandContext ctx) {
                Message body = Message.raw("")
                        .insert(Message.raw("Usage: ").color("#e2e8f0"))
                        .insert(Message.raw(TOGGLE_EXAMPLE).bold(true).color("#4de3fa"))
                    .insert("\n")
                    .insert(Message.raw("Options: ").color("#e2e8f0"))
                    .insert(Message.raw(TOGGLE_HELP).bold(true).color("#4de3fa"));
                ctx.sendMessage(prefixed(body));
            }
        }

        @Override
        protected void executeSync(@Nonnull CommandContext ctx) {
            if (ctx.sender() instanceof Player sender) {
                String mode = this.modeArg.get(ctx);
                // Trims and lowercases the argument, so " OFF " matches "off". A null argument
                // becomes "" and falls to the default branch.
                String normalized = mode == null ? "" : mode.trim().toLowerCase();

                boolean enabled;
                switch (normalized) {
                    case "on" -> {
                        BlocchioCommand.this.service.setEnabled(sender.getPlayerRef(), true);
                        enabled = true;
                    }
                    case "off" -> {
                        BlocchioCommand.this.service.setEnabled(sender.getPlayerRef(), false);
                        enabled = false;
                    }
                    // toggleEnabled returns the state after flipping, and that value drives the
                    // reply below.
                    case "toggle" -> enabled = BlocchioCommand.this.service.toggleEnabled(sender.getPlayerRef());
                    // Returns before the status reply, so an invalid mode leaves the HUD untouched
                    // and prints only the option list.
                    default -> {
                        Message body = Message.raw("")
                            .insert(Message.raw("Invalid toggle option. Use: ").color("#fbbf24"))
                            .insert(Message.raw(TOGGLE_HELP).bold(true).color("#4de3fa"));
                        ctx.sendMessage(prefixed(body));
                        return;
                    }
                }

                Message body = Message.raw("")
                    .insert(Message.raw("HUD is now ").color("#e2e8f0"))
                    .insert(Message.raw(enabled ? "ON" : "OFF").bold(true).color(enabled ? "#22c55e" : "#f87171"));
                ctx.sendMessage(prefixed(body));
                return;
            }

            ctx.sendMessage(prefixed(Message.raw("This command can only be executed by a player.").color("#e2e8f0")));
        }
    }

    /**
     * Accepts exactly four position names. The service receives the normalized lowercase value, so
     * "Top_Right" is stored as "top_right".
     */
    private class PosCommand extends PublicCommandBase {
        private final RequiredArg<String> positionArg = this.withRequiredArg(
            "position", "HUD position. Options: default, top_left, top_right, bottom_left. Example: /blocchio pos top_right",
            ArgTypes.STRING);

        private static final String POS_HELP = "default, top_left, top_right, bottom_left";
        private static final String POS_EXAMPLE = "/blocchio pos top_right";

        private PosCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "pos", "Change HUD position");
            // The variant declares no arguments and only prints the usage text and the option
            // list.
            this.addUsageVariant(new PosUsageVariant());
        }

        private class PosUsageVariant extends PublicCommandBase {
            private PosUsageVariant() {
                super(BlocchioCommand.this.commandsRequirePermission, "Show usage for /blocchio pos");
            }

            @Override
            protected void executeSync(@Nonnull CommandContext ctx) {
                Message body = Message.raw("")
                        .insert(Message.raw("Usage: ").color("#e2e8f0"))
                        .insert(Message.raw(POS_EXAMPLE).bold(true).color("#4de3fa"))
                    .insert("\n")
                    .insert(Message.raw("Options: ").color("#e2e8f0"))
                    .insert(Message.raw(POS_HELP).bold(true).color("#4de3fa"));
                ctx.sendMessage(prefixed(body));
            }
        }

        @Override
        protected void executeSync(@Nonnull CommandContext ctx) {
            if (ctx.sender() instanceof Player sender) {
                String pos = this.positionArg.get(ctx);
                String normalized = pos == null ? "" : pos.trim().toLowerCase();

                switch (normalized) {
                    // Only these names reach updatePosition. Any other string, including an empty
                    // one, is answered with the option list instead.
                    case "default", "top_left", "top_right", "bottom_left" -> {
                        BlocchioCommand.this.service.updatePosition(sender.getPlayerRef(), normalized);
                        Message body = Message.raw("")
                            .insert(Message.raw("Position updated to: ").color("#e2e8f0"))
                            .insert(Message.raw(normalized).bold(true).color("#4de3fa"));
                        ctx.sendMessage(prefixed(body));
                    }
                    default -> {
                        Message body = Message.raw("")
                            .insert(Message.raw("Invalid position. Use: ").color("#fbbf24"))
                            .insert(Message.raw(POS_HELP).bold(true).color("#4de3fa"));
                        ctx.sendMessage(prefixed(body));
                    }
                }
                // Returns after either branch so that a player never also receives the player-only
                // message.
                return;
            }

            ctx.sendMessage(prefixed(Message.raw("This command can only be executed by a player.").color("#e2e8f0")));
        }
    }

    /**
     * Accepts one of three size presets and forwards the normalized lowercase name to
     * updateSizePreset.
     */
    private class SizeCommand extends PublicCommandBase {
        private final RequiredArg<String> sizeArg = this.withRequiredArg(
            "preset", "HUD size preset. Options: small, medium, large. Example: /blocchio size large",
            ArgTypes.STRING);

        private static final String SIZE_HELP = "small, medium, large";
        private static final String SIZE_EXAMPLE = "/blocchio size medium";

        private SizeCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "size", "Change HUD size preset");
            this.addUsageVariant(new SizeUsageVariant());
        }

        private class SizeUsageVariant extends PublicCommandBase {
            private SizeUsageVariant() {
                super(BlocchioCommand.this.commandsRequirePermission, "Show usage for /blocchio size");
            }

            @Override
            protected void executeSync(@Nonnull CommandContext ctx) {
                Message body = Message.raw("")
                        .insert(Message.raw("Usage: ").color("#e2e8f0"))
                        .insert(Message.raw(SIZE_EXAMPLE).bold(true).color("#4de3fa"))
                    .insert("\n")
                    .insert(Message.raw("Options: ").color("#e2e8f0"))
                    .insert(Message.raw(SIZE_HELP).bold(true).color("#4de3fa"));
                ctx.sendMessage(prefixed(body));
            }
        }

        @Override
        protected void executeSync(@Nonnull CommandContext ctx) {
            if (ctx.sender() instanceof Player sender) {
                String preset = this.sizeArg.get(ctx);
                // Same normalization as the other subcommands. For example, " Large" becomes
                // "large" and is accepted, while "xl" is rejected with the option list and no
                // state change.
                String normalized = preset == null ? "" : preset.trim().toLowerCase();

                switch (normalized) {
                    case "small", "medium", "large" -> {
                        BlocchioCommand.this.service.updateSizePreset(sender.getPlayerRef(), normalized);
                        Message body = Message.raw("")
                            .insert(Message.raw("Size updated to: ").color("#e2e8f0"))
                            .insert(Message.raw(normalized).bold(true).color("#4de3fa"));
                        ctx.sendMessage(prefixed(body));
                    }
                    default -> {
                        Message body = Message.raw("")
                            .insert(Message.raw("Invalid size. Use: ").color("#fbbf24"))
                            .insert(Message.raw(SIZE_HELP).bold(true).color("#4de3fa"));
                        ctx.sendMessage(prefixed(body));
                    }
                }
                // Returns after either branch so that a player never also receives the player-only
                // message.
                return;
            }

            // Reached only by senders that are not a Player, such as the console.
            ctx.sendMessage(prefixed(Message.raw("This command can only be executed by a player.").color("#e2e8f0")));
        }
    }
}
