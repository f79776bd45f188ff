// Stand-in for the Hytale server (not the real server): the console verbs that act on the
// stand-in's world and players as a game client would, and the built-in say and time commands.
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSleep;
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.DisplayNameComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HiddenFromAdventurePlayers;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.meta.BlockState;
import com.hypixel.hytale.server.core.universe.world.meta.state.ItemContainerState;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class StandInConsole {
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private final HytaleServer server;
    private final Map<String, Ref<EntityStore>> entities = new ConcurrentHashMap<>();
    private final AtomicInteger nextNetworkId = new AtomicInteger(1);
    private final CommandSender console = new CommandSender() {
        @Override
        public String getDisplayName() {
            return "Console";
        }

        @Override
        public UUID getUuid() {
            return new UUID(0L, 0L);
        }

        @Override
        public void sendMessage(Message message) {
            System.out.println(message.toPlainText());
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public boolean hasPermission(String permission, boolean defaultValue) {
            return true;
        }
    };

    StandInConsole(HytaleServer server) {
        this.server = server;
    }

    void registerBuiltInCommands() {
        server.getCommandManager().register(new SayCommand());
        server.getCommandManager().register(new TimeCommand());
    }

    void handle(String line) {
        World world = server.getUniverse().getDefaultWorld();
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "join" -> join(w[1], w.length >= 5 ? position(w, 2) : new Vector3d(0, 64, 0));
                case "leave" -> leave(player(w[1]));
                case "op" -> {
                    server.getUniverse().addOperator(player(w[1]).getUuid());
                    System.out.println(w[1] + " is now an operator");
                }
                case "as" -> CommandManager.get().handleCommand(component(w[1], Player.getComponentType()), rest(line, 2));
                case "sleep", "wake" -> component(w[1], PlayerSomnolence.getComponentType())
                        .setSleepState(w[0].equalsIgnoreCase("sleep") ? new PlayerSleep.InBed() : new PlayerSleep.FullyAwake());
                case "tp" -> component(w[1], TransformComponent.getComponentType()).setPosition(position(w, 2));
                case "block" -> placeBlock(w, w[4], w.length > 5 ? w[5] : null, null);
                case "entity" -> {
                    Ref<EntityStore> ref = spawn(w[1], position(w, 2), w.length > 5 && w[5].equalsIgnoreCase("hidden"));
                    System.out.println("Spawned " + w[1] + " #" + ref.getStore().getComponent(ref, NetworkId.getComponentType()).getId());
                }
                case "look" -> TargetUtil.look(reference(w[1]), switch (w[2].toLowerCase(Locale.ROOT)) {
                    case "block" -> blockPosition(w, 3);
                    case "entity" -> named(w[3]);
                    default -> null;
                });
                case "container" -> placeContainer(w);
                case "items" -> printItems(w);
                case "use" -> {
                    Ref<EntityStore> ref = reference(w[1]);
                    world.execute(() -> world.invoke(ref, new UseBlockEvent.Pre()));
                }
                case "hud" -> System.out.println(component(w[1], Player.getComponentType()).getHudManager().getView().render());
                case "page" -> System.out.println(component(w[1], Player.getComponentType()).getPageManager().getView().render());
                case "set" -> {
                    PageManager pages = openPage(w[1]);
                    if (pages.getView().setValue(w[2], rest(line, 3))) {
                        pages.fire(CustomUIEventBindingType.ValueChanged, w[2].substring(0, w[2].indexOf('.')));
                    }
                }
                case "click" -> openPage(w[1]).fire(CustomUIEventBindingType.Activating, w[2]);
                default -> CommandManager.get().handleCommand(console, line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("Console: cannot run '" + line.trim() + "': " + e.getMessage());
        }
        world.drain();
    }

    private static String rest(String line, int words) {
        String[] parts = line.trim().split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static Vector3d position(String[] w, int from) {
        return new Vector3d(Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private static Vector3i blockPosition(String[] w, int from) {
        return new Vector3i(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private PlayerRef player(String name) {
        PlayerRef player = server.getUniverse().getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private Ref<EntityStore> reference(String playerName) {
        return player(playerName).getReference();
    }

    private <T> T component(String playerName, com.hypixel.hytale.component.ComponentType<EntityStore, T> type) {
        return player(playerName).getComponent(type);
    }

    private Ref<EntityStore> named(String name) {
        Ref<EntityStore> ref = entities.get(name.toLowerCase(Locale.ROOT));
        if (ref == null || !ref.isValid()) {
            throw new IllegalArgumentException("no entity " + name);
        }
        return ref;
    }

    private PageManager openPage(String playerName) {
        PageManager pages = component(playerName, Player.getComponentType()).getPageManager();
        if (pages.getCustomPage() == null) {
            throw new IllegalArgumentException(playerName + " has no page open");
        }
        return pages;
    }

    private Ref<EntityStore> spawn(String name, Vector3d at, boolean hidden) {
        World world = server.getUniverse().getDefaultWorld();
        Store<EntityStore> store = world.getEntityStore().getStore();
        Ref<EntityStore> ref = store.addEntity();
        store.putComponent(ref, TransformComponent.getComponentType(), new TransformComponent(world, at));
        store.putComponent(ref, DisplayNameComponent.getComponentType(), new DisplayNameComponent(Message.raw(name)));
        store.putComponent(ref, NetworkId.getComponentType(), new NetworkId(nextNetworkId.getAndIncrement()));
        if (hidden) {
            store.putComponent(ref, HiddenFromAdventurePlayers.getComponentType(), new HiddenFromAdventurePlayers());
        }
        entities.put(name.toLowerCase(Locale.ROOT), ref);
        return ref;
    }

    private void join(String name, Vector3d at) {
        if (server.getUniverse().getPlayer(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        World world = server.getUniverse().getDefaultWorld();
        // The UUID comes from the name alone, so rejoining under the same name gives the same
        // UUID; the real server takes it from the player's authenticated account.
        PlayerRef player = new PlayerRef(UUID.nameUUIDFromBytes(("player:" + name).getBytes(StandardCharsets.UTF_8)), name);
        Ref<EntityStore> ref = spawn(name, at, false);
        Store<EntityStore> store = ref.getStore();
        store.putComponent(ref, PlayerRef.getComponentType(), player);
        store.putComponent(ref, Player.getComponentType(), new Player(player, world));
        store.putComponent(ref, PlayerSomnolence.getComponentType(), new PlayerSomnolence());
        player.setReference(ref);
        server.getUniverse().addPlayer(player);
        System.out.println(name + " joined");
        server.dispatch(new PlayerConnectEvent(player));
    }

    /** The disconnect event goes out first; the entity is removed after the world work it queued. */
    private void leave(PlayerRef player) {
        server.dispatch(new PlayerDisconnectEvent(player));
        Ref<EntityStore> ref = player.getReference();
        server.getUniverse().getDefaultWorld().execute(() -> {
            ref.getStore().removeEntity(ref);
            player.setReference(null);
        });
        TargetUtil.look(ref, null);
        entities.remove(player.getUsername().toLowerCase(Locale.ROOT));
        server.getUniverse().removePlayer(player);
        System.out.println(player.getUsername() + " left");
    }

    void disconnectAll() {
        server.getUniverse().getPlayers().forEach(this::leave);
        server.getUniverse().getDefaultWorld().drain();
    }

    private void placeBlock(String[] w, String blockTypeId, String category, BlockState state) {
        Vector3i at = blockPosition(w, 1);
        int id = server.getAssetModule().blockId(blockTypeId, category);
        server.getUniverse().getDefaultWorld().getChunkForBlock(at.x, at.z).setBlock(at.x, at.y, at.z, id, state);
    }

    /** container x y z itemId[:qty]... */
    private void placeContainer(String[] w) {
        ItemContainer container = new ItemContainer((short) Math.max(9, w.length - 4));
        for (int i = 4; i < w.length; i++) {
            int colon = w[i].lastIndexOf(':');
            boolean counted = colon > 0 && w[i].substring(colon + 1).matches("\\d+");
            container.setItemStackForSlot((short) (i - 4), counted
                    ? new ItemStack(w[i].substring(0, colon), Integer.parseInt(w[i].substring(colon + 1)))
                    : new ItemStack(w[i], 1));
        }
        placeBlock(w, "Container", null, new ItemContainerState(container));
    }

    private void printItems(String[] w) {
        Vector3i at = blockPosition(w, 1);
        BlockState state = server.getUniverse().getDefaultWorld().getChunkForBlock(at.x, at.z).getState(at.x, at.y, at.z);
        if (!(state instanceof ItemContainerState containerState)) {
            System.out.println("No container at " + at.x + " " + at.y + " " + at.z);
            return;
        }
        ItemContainer container = containerState.getItemContainer();
        for (short slot = 0; slot < container.getCapacity(); slot++) {
            if (container.getItemStack(slot) != null) {
                System.out.println("slot " + slot + ": " + container.getItemStack(slot));
            }
        }
    }

    private static WorldTimeResource time() {
        return Universe.get().getDefaultWorld().getEntityStore().getStore().getResource(WorldTimeResource.getResourceType());
    }

    /** say &lt;text&gt;: to every player and the console. */
    private static final class SayCommand extends CommandBase {
        SayCommand() {
            super("say", "Sends a message to every player");
            setAllowsExtraArguments(true);
        }

        @Override
        protected void executeSync(CommandContext context) {
            String text = rest(context.getInputString(), 1);
            Universe.get().getPlayers().forEach(player -> player.sendMessage(Message.raw(text)));
            System.out.println("[say] " + text);
        }
    }

    /** time: shows the default world's time; its usage variant sets it. */
    private static final class TimeCommand extends CommandBase {
        TimeCommand() {
            super("time", "Shows the time of the default world");
            addUsageVariant(new SetTimeCommand());
        }

        @Override
        protected void executeSync(CommandContext context) {
            context.sendMessage(Message.raw("The time is " + time().getGameDateTime().format(CLOCK)));
        }
    }

    /** time day|night|HH:MM: day is 07:00, night is 20:00. */
    private static final class SetTimeCommand extends CommandBase {
        private final RequiredArg<String> timeArg = withRequiredArg("time", "day, night or HH:MM", ArgTypes.STRING);

        SetTimeCommand() {
            super("Sets the time of the default world");
        }

        @Override
        protected void executeSync(CommandContext context) {
            String value = timeArg.get(context).toLowerCase(Locale.ROOT);
            LocalTime time;
            try {
                time = switch (value) {
                    case "day" -> LocalTime.of(7, 0);
                    case "night" -> LocalTime.of(20, 0);
                    default -> LocalTime.parse(value, DateTimeFormatter.ofPattern("H:mm"));
                };
            } catch (DateTimeParseException e) {
                context.sendMessage(Message.raw("Invalid time '" + value + "': use day, night or HH:MM"));
                return;
            }
            time().setTimeOfDay(time);
            context.sendMessage(Message.raw("Time set to " + time.format(CLOCK)));
        }
    }
}
