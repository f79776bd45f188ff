// Stand-in for the Hytale server API (not the real server): what a player's client shows of a HUD
// or page: the documents appended, the last value set per selector, and the event bindings. As the
// game client does, it reports a missing document, and a selector whose #Id no document defines.
package com.hypixel.hytale.server.core.ui;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ClientView {
    /** An element in markup: "Type #Id {". */
    private static final Pattern ELEMENT = Pattern.compile("\\b[A-Z]\\w*\\s+#(\\w+)\\s*\\{");
    private final String title;
    private final List<String> documents = new ArrayList<>();
    private final Set<String> ids = new HashSet<>();
    private final Map<String, Object> values = new TreeMap<>();
    private final Map<String, EventData> bindings = new HashMap<>();
    private boolean failed;

    public ClientView(String title) {
        this.title = title;
    }

    public static String text(Object value) {
        if (value instanceof Message message) {
            return message.toPlainText();
        }
        if (value instanceof List<?> list) {
            return list.stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
        }
        return String.valueOf(value);
    }

    public synchronized void clear() {
        documents.clear();
        ids.clear();
        values.clear();
        bindings.clear();
        failed = false;
    }

    public synchronized void apply(UICommandBuilder commands, UIEventBuilder events) {
        for (UICommandBuilder.Command command : commands.getCommands()) {
            if (command.selector() == null) {
                append((String) command.value());
            } else if (defines(command.selector())) {
                values.put(command.selector(), command.value());
            }
        }
        if (events != null) {
            for (UIEventBuilder.Binding binding : events.getBindings()) {
                if (defines(binding.selector())) {
                    bindings.put(binding.type() + " " + binding.selector(), binding.data());
                }
            }
        }
    }

    private void append(String path) {
        String document = AssetModule.get().readUiDocument(path);
        if (document == null) {
            failed = true;
            System.out.println("[UI error] " + title + ": document not found: " + path);
            return;
        }
        documents.add(path);
        Matcher element = ELEMENT.matcher(document);
        while (element.find()) {
            ids.add(element.group(1));
        }
    }

    private boolean defines(String selector) {
        if (failed) {
            return false;
        }
        String id = selector.substring(1).split("\\.")[0];
        if (!selector.startsWith("#") || !ids.contains(id)) {
            System.out.println("[UI error] " + title + ": " + selector + " is not defined by " + documents);
            return false;
        }
        return true;
    }

    public synchronized Object getValue(String selector) {
        return values.get(selector);
    }

    /** The player changes a control; false when no document defines it. */
    public synchronized boolean setValue(String selector, Object value) {
        if (!defines(selector)) {
            return false;
        }
        values.put(selector, value);
        return true;
    }

    public synchronized EventData getBinding(CustomUIEventBindingType type, String selector) {
        return bindings.get(type + " " + selector);
    }

    public synchronized String render() {
        if (failed || documents.isEmpty()) {
            return title + ": nothing shown";
        }
        StringBuilder out = new StringBuilder(title + ": " + String.join(", ", documents));
        values.forEach((selector, value) -> out.append("\n  ").append(selector).append(" = ").append(text(value)));
        return out.toString();
    }
}
