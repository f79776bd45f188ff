// Stand-in for the Hytale server API (not the real server): one entry of a dropdown: its label and its value.
package com.hypixel.hytale.server.core.ui;

public final class DropdownEntryInfo {
    private final String value;

    public DropdownEntryInfo(LocalizableString label, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
