/*
 * Handles /hideitem by reloading the plugin configuration for senders with the hideitem.reload
 * permission, replying with a fixed confirmation or the configured no-permission message.
 */
package me.syteTra.HideItem.commands;

import java.util.Objects;

import me.syteTra.HideItem.Main;
import me.syteTra.HideItem.Utils.utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;

public class Reload implements CommandExecutor, Listener {

    private static Main plugin;

    public Reload(Main pl) {
        plugin = pl;
        Objects.requireNonNull(pl.getCommand("hideitem")).setExecutor(this);
        pl.getServer().getPluginManager().registerEvents(this, pl);
    }

    //      Reloads the config on /hideitem
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Any other command name returns false, so the server shows its usage.
        if (!cmd.getName().equalsIgnoreCase("hideitem")) {
            return false;
        }
        if (sender.hasPermission("hideitem.reload")) {
            // Settings read later through getConfig, such as in Commands, see the reloaded values.
            plugin.reloadConfig();
            sender.sendMessage(utils.chat("&aReloaded!"));
        } else {
            sender.sendMessage(utils.chat(plugin.getConfig().getString("command-no-permission")));
        }
        return true;
    }
}
