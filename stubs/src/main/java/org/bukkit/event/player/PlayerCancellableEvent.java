// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** The stand-in's common base of the cancellable player events. */
public abstract class PlayerCancellableEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    public PlayerCancellableEvent(Player player) {
        super(player);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
