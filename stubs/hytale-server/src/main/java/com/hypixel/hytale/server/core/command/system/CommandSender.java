// Stand-in for the Hytale server API (not the real server): who runs a command: the console, a player or a plugin.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.UUID;

public interface CommandSender {
    String getDisplayName();

    UUID getUuid();

    void sendMessage(Message message);

    boolean hasPermission(String permission);

    boolean hasPermission(String permission, boolean defaultValue);
}
