// Stand-in for the Hytale server API (not the real server): UI commands for the client: append a document, set a property of an element.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.server.core.Message;

import java.util.ArrayList;
import java.util.List;

public final class UICommandBuilder {
    /** selector is null for an append, whose value is the document path. */
    public record Command(String selector, Object value) {
    }

    private final List<Command> commands = new ArrayList<>();

    public void append(String documentPath) {
        commands.add(new Command(null, documentPath));
    }

    public void set(String selector, String value) {
        setObject(selector, value);
    }

    public void set(String selector, boolean value) {
        setObject(selector, value);
    }

    public void set(String selector, int value) {
        setObject(selector, value);
    }

    public void set(String selector, Message value) {
        setObject(selector, value);
    }

    public void set(String selector, List<?> value) {
        setObject(selector, value);
    }

    public void setObject(String selector, Object value) {
        commands.add(new Command(selector, value));
    }

    public List<Command> getCommands() {
        return commands;
    }
}
