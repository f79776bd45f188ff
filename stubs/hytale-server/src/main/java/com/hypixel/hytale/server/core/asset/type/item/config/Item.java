// Stand-in for the Hytale server API (not the real server): an item type.
package com.hypixel.hytale.server.core.asset.type.item.config;

public final class Item {
    private final String id;
    private final String translationKey;
    private final String[] categories;

    public Item(String id, String translationKey, String[] categories) {
        this.id = id;
        this.translationKey = translationKey;
        this.categories = categories;
    }

    public String getId() {
        return id;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String[] getCategories() {
        return categories.clone();
    }
}
