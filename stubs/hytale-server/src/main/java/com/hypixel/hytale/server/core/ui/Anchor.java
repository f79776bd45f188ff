// Stand-in for the Hytale server API (not the real server): where a UI element sits: the edges and sizes that are set.
package com.hypixel.hytale.server.core.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class Anchor {
    private final Map<String, Value<Integer>> values = new LinkedHashMap<>();

    public void setLeft(Value<Integer> value) {
        values.put("Left", value);
    }

    public void setTop(Value<Integer> value) {
        values.put("Top", value);
    }

    public void setRight(Value<Integer> value) {
        values.put("Right", value);
    }

    public void setBottom(Value<Integer> value) {
        values.put("Bottom", value);
    }

    public void setWidth(Value<Integer> value) {
        values.put("Width", value);
    }

    public void setHeight(Value<Integer> value) {
        values.put("Height", value);
    }

    @Override
    public String toString() {
        StringJoiner text = new StringJoiner(", ", "(", ")");
        values.forEach((edge, value) -> text.add(edge + ": " + value));
        return text.toString();
    }
}
