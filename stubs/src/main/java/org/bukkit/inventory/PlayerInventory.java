// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/** 36 slots (0-8 the hotbar), the held hotbar slot, the off hand and the cursor. */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private int held;
    private ItemStack offHand;
    private ItemStack cursor;

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public int firstEmpty() {
        return Arrays.asList(slots).indexOf(null);
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        held = slot;
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack item) {
        cursor = item;
    }

    public void clear() {
        Arrays.fill(slots, null);
        offHand = null;
    }
}
