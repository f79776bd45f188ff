// Stand-in for the Hytale server API (not the real server): the data a UI event binding sends: literal values, and @Key entries naming a selector whose value the client reads.
package com.hypixel.hytale.server.core.ui.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventData {
    private final Map<String, String> entries = new LinkedHashMap<>();

    public static EventData of(String key, String value) {
        return new EventData().append(key, value);
    }

    public EventData append(String key, String value) {
        entries.put(key, value);
        return this;
    }

    public Map<String, String> getEntries() {
        return entries;
    }
}
