// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
