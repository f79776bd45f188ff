package com.velritec.multitools.util;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

import javax.annotation.Nonnull;

/**
 * Replaces old multitool items in a container with their new ids.
 */
public final class MultitoolMigrationUtil {

	private MultitoolMigrationUtil() {
	}

	/**
	 * Each slot holding an item whose id starts with oldPrefix gets the same quantity of the item
	 * whose id is newPrefix followed by the rest of the old id; other slots are left as they are.
	 */
	public static void migrateContainer(@Nonnull ItemContainer container, @Nonnull String oldPrefix, @Nonnull String newPrefix) {
		for (short slot = 0; slot < container.getCapacity(); slot++) {
			ItemStack stack = container.getItemStack(slot);
			if (stack != null && stack.getItemId().startsWith(oldPrefix)) {
				String newId = newPrefix + stack.getItemId().substring(oldPrefix.length());
				container.setItemStackForSlot(slot, new ItemStack(newId, stack.getQuantity()));
			}
		}
	}
}
