// Stand-in for the Hytale server API (not the real server): slots of item stacks.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public final class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(short capacity) {
        this.slots = new ItemStack[capacity];
    }

    public short getCapacity() {
        return (short) slots.length;
    }

    /** Null for an empty slot. */
    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    public void setItemStackForSlot(short slot, ItemStack stack) {
        slots[slot] = stack;
    }
}
