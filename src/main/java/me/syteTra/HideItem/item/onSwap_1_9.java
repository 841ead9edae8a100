/*
 * Cancels the swap-hands key when it would move either toggle item into the off hand, matched by
 * display name ignoring case. PlayerSwapHandItemsEvent exists only from Minecraft 1.9 on.
 * Constructing the listener registers it.
 */
package me.syteTra.HideItem.item;

import java.util.Objects;

import me.syteTra.HideItem.Main;
import me.syteTra.HideItem.Utils.utils;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class onSwap_1_9 implements Listener {
    private static Main plugin;
    public onSwap_1_9(Main plugin){
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }
    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e){
        // getOffHandItem is the item that would end up in the off hand after the swap.
        if(e.getOffHandItem()!=null && e.getOffHandItem().hasItemMeta() && ((Objects.requireNonNull(e.getOffHandItem().getItemMeta()).getDisplayName().equalsIgnoreCase(utils.chat(plugin.getConfig().getString("show-item-name")).replace("%player%", e.getPlayer().getName())))
                || e.getOffHandItem().getItemMeta().getDisplayName().equalsIgnoreCase(utils.chat(plugin.getConfig().getString("hide-item-name")).replace("%player%", e.getPlayer().getName())))){
            e.setCancelled(true);
        }
    }
}
