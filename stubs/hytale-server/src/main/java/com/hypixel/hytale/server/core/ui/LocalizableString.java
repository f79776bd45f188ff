// Stand-in for the Hytale server API (not the real server): a UI text.
package com.hypixel.hytale.server.core.ui;

public final class LocalizableString {
    private final String text;

    private LocalizableString(String text) {
        this.text = text;
    }

    public static LocalizableString fromString(String text) {
        return new LocalizableString(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
