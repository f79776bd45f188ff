// Stand-in for the Hytale server API (not the real server): a player's open custom page, what the client shows of it, and its events.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.ui.ClientView;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

public final class PageManager {
    private final PlayerRef playerRef;
    private final ClientView view;
    private volatile InteractiveCustomUIPage<?> page;

    public PageManager(PlayerRef playerRef) {
        this.playerRef = playerRef;
        this.view = new ClientView("Page of " + playerRef.getUsername());
    }

    public synchronized void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        if (this.page != null) {
            this.page.openIn = null;
        }
        view.clear();
        this.page = page;
        page.openIn = this;
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        page.build(ref, commands, events, store);
        view.apply(commands, events);
    }

    synchronized void update(InteractiveCustomUIPage<?> from, UICommandBuilder commands, UIEventBuilder events, boolean clear) {
        if (page == from) {
            if (clear) {
                view.clear();
            }
            view.apply(commands, events);
        }
    }

    synchronized void close(InteractiveCustomUIPage<?> from) {
        if (page == from) {
            page.openIn = null;
            page = null;
            view.clear();
        }
    }

    public InteractiveCustomUIPage<?> getCustomPage() {
        return page;
    }

    public ClientView getView() {
        return view;
    }

    /**
     * The client fires the binding of an element: its @Key values are read from the client view,
     * and the data goes to the page on the world thread.
     */
    public void fire(CustomUIEventBindingType type, String selector) {
        InteractiveCustomUIPage<?> target = page;
        EventData binding = view.getBinding(type, selector);
        Ref<EntityStore> ref = playerRef.getReference();
        if (target == null || binding == null || ref == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        binding.getEntries().forEach((key, value) -> {
            Object current = key.startsWith("@") ? view.getValue(value) : value;
            if (current != null) {
                data.put(key, ClientView.text(current));
            }
        });
        ref.getStore().getExternalData().getWorld().execute(() -> target.receive(ref, ref.getStore(), data));
    }
}
