// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_AIR, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
