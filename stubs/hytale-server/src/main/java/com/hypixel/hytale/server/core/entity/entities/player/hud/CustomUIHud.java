// Stand-in for the Hytale server API (not the real server): a custom HUD that a plugin builds and updates.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public abstract class CustomUIHud {
    volatile HudManager shownBy;

    protected CustomUIHud(PlayerRef playerRef) {
    }

    protected abstract void build(UICommandBuilder commandBuilder);

    /** Sends the commands to the client while this HUD is shown. */
    public void update(boolean clear, UICommandBuilder commandBuilder) {
        HudManager manager = shownBy;
        if (manager != null && manager.getCustomHud() == this) {
            manager.apply(clear, commandBuilder);
        }
    }
}
