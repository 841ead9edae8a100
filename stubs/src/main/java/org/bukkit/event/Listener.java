// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.event;

public interface Listener {
}
