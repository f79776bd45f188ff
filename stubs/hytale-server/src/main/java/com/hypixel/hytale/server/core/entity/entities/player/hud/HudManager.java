// Stand-in for the Hytale server API (not the real server): a player's HUD slot and what the client shows in it.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.ClientView;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public final class HudManager {
    private final ClientView view;
    private volatile CustomUIHud customHud;

    public HudManager(String username) {
        this.view = new ClientView("HUD of " + username);
    }

    public CustomUIHud getCustomHud() {
        return customHud;
    }

    /** Shows the HUD by running its build; null clears the slot. */
    public synchronized void setCustomHud(PlayerRef playerRef, CustomUIHud hud) {
        view.clear();
        customHud = hud;
        if (hud != null) {
            hud.shownBy = this;
            UICommandBuilder commands = new UICommandBuilder();
            hud.build(commands);
            view.apply(commands, null);
        }
    }

    synchronized void apply(boolean clear, UICommandBuilder commands) {
        if (clear) {
            view.clear();
        }
        view.apply(commands, null);
    }

    public ClientView getView() {
        return view;
    }
}
