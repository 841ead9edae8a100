// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;
    private final short data;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short data) {
        this.type = type;
        this.amount = amount;
        this.data = data;
    }

    public Material getType() {
        return type;
    }

    public short getDurability() {
        return data;
    }

    public boolean hasItemMeta() {
        // Any stored meta counts here, even one with no name or lore; Bukkit answers false when
        // the meta is empty.
        return meta != null;
    }

    /** A copy of the meta; air has none. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.setItemMeta(meta);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toString() {
        return type + ":" + data + (meta == null ? "" : " \"" + meta.getDisplayName() + "\" " + meta.getLore());
    }
}
