// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String node);
}
