// Stand-in for the Hytale server API (not the real server): a quantity of one item.
package com.hypixel.hytale.server.core.inventory;

public final class ItemStack {
    private final String itemId;
    private final int quantity;

    public ItemStack(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return itemId + " x" + quantity;
    }
}
