// Stand-in for the Hytale server API (not the real server): the online players and the one default world.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Universe {
    private final World defaultWorld = new World("default");
    private final List<PlayerRef> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();

    /** Null while no server runs. */
    public static Universe get() {
        HytaleServer server = HytaleServer.get();
        return server == null ? null : server.getUniverse();
    }

    public List<PlayerRef> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public World getDefaultWorld() {
        return defaultWorld;
    }

    public PlayerRef getPlayer(String username) {
        return players.stream().filter(p -> p.getUsername().equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    public void addPlayer(PlayerRef player) {
        players.add(player);
    }

    public void removePlayer(PlayerRef player) {
        players.remove(player);
    }

    public boolean isOperator(UUID uuid) {
        return operators.contains(uuid);
    }

    public void addOperator(UUID uuid) {
        operators.add(uuid);
    }
}
