// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final ItemStack current;
    private final InventoryAction action;
    private boolean cancelled;

    /**
     * Bukkit builds this event from a view, slot and click and reads the current item from the
     * slot; here the item is handed in.
     */
    public InventoryClickEvent(HumanEntity who, ItemStack current, InventoryAction action) {
        this.who = who;
        this.current = current;
        this.action = action;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public ItemStack getCurrentItem() {
        return current;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
