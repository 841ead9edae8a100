// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerCancellableEvent {
    private final ItemStack offHand;

    /** offHand is the item about to enter the off hand. */
    public PlayerSwapHandItemsEvent(Player player, ItemStack offHand) {
        super(player);
        this.offHand = offHand;
    }

    public ItemStack getOffHandItem() {
        return offHand;
    }
}
