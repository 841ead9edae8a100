/*
 * Keeps a show/hide toggle item in each player's inventory and applies the matching player
 * visibility through Bukkit events. The state they share is Main.saveChanges, keyed by player
 * name, where a key means the player has hidden others. Clicks on the items add or remove that
 * key, join reads it (or a MySQL row) to restore the item and visibility, and quit writes it back
 * to MySQL. Main.cooldown, keyed by UUID, holds the time in milliseconds when the next toggle is
 * allowed. The other handlers give the item back on respawn and keep it from being dropped, moved
 * or lost on death when the config asks.
 */
package me.syteTra.HideItem.item;

import java.util.Objects;

import me.syteTra.HideItem.Main;
import me.syteTra.HideItem.Utils.MySQL;
import me.syteTra.HideItem.Utils.utils;
import me.syteTra.HideItem.commands.Commands;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class LobbyItem implements Listener {
    private static Main plugin;
    /**
     * Constructing the listener also registers it with the plugin manager, so no separate
     * registration call is needed.
     */
    public LobbyItem(Main plugin){
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }
    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        Player p = e.getPlayer();
        PlayerInventory inventory = e.getPlayer().getInventory();
        // Clears hotbar slots 0 to 8 of any toggle item already there before a fresh one is given
        // below. Items are matched by display name after %player% is filled in and utils.chat is
        // applied; slots outside the hotbar are not checked.
        for (int i=0;i<9;i++){
            if (inventory.getItem(i)!=null && inventory.getItem(i).hasItemMeta() && inventory.getItem(i).getItemMeta().hasDisplayName() && (inventory.getItem(i).getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getPlayer().getName())))
                    || inventory.getItem(i).getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getPlayer().getName()))))) {
                e.getPlayer().getInventory().setItem(i, new ItemStack(Material.AIR));
            }
        }
        // Chooses the starting state. With save-changes on, a map key or (with use-mysql on) a
        // database row means hidden. With it off, only the database decides when use-mysql is on,
        // otherwise only the map.
        if(plugin.getConfig().getBoolean("save-changes")){
            if(Main.saveChanges.containsKey(p.getName()) ||
                    (plugin.getConfig().getBoolean("use-mysql") && new MySQL().containsData(p.getName(), plugin))){
                // A database row is copied into the map, so onQuit keeps it. The item is given 5
                // ticks later, but hiding the other players happens immediately.
                Main.saveChanges.put(p.getName(), true);
                Bukkit.getScheduler().runTaskLater(plugin, () -> {Commands.setItem("hidden", p, null);}, 5L);
                Commands.hidePlayers(p);
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {Commands.setItem("shown", p, null);}, 5L);
            }
        } else {
            if(plugin.getConfig().getBoolean("use-mysql")){
                if(new MySQL().containsData(p.getName(), plugin)){
                    // The row is copied into the map because onQuit reads the map to decide
                    // whether to keep or delete that row.
                    Main.saveChanges.put(p.getName(), true);
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {Commands.setItem("hidden", p, null);}, 5L);
                    Commands.hidePlayers(p);
                } else {
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {Commands.setItem("shown", p, null);}, 5L);
                }
            } else {
                // With both MySQL and save-changes off, the in-memory map is the only source of
                // the state.
                if(Main.saveChanges.containsKey(p.getName())){
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {Commands.setItem("hidden", p, null);}, 5L);
                    Commands.hidePlayers(p);
                } else {
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {Commands.setItem("shown", p, null);}, 5L);
                }
            }
        }
        // One tick after the join, every online player whose hidden state is set hides the
        // newcomer. The step is skipped only when use-hide-permission is on and the newcomer has
        // the node configured as hide-permission.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
          if(!plugin.getConfig().getBoolean("use-hide-permission") || !e.getPlayer().hasPermission(plugin.getConfig().getString("hide-permission"))){
              for(Player p2 : Bukkit.getServer().getOnlinePlayers()){
                  if(Main.saveChanges.containsKey(p2.getName())){
                      p2.hidePlayer(e.getPlayer());
                  }
              }
          }
        }, 1L);
    }
    @EventHandler
    public void onQuit(PlayerQuitEvent e){
        // The database is written before the map is cleared below, so with save-changes off the
        // row still records the state the player had when leaving.
        if(plugin.getConfig().getBoolean("use-mysql")){
            MySQL database = new MySQL();
            if(Main.saveChanges.containsKey(e.getPlayer().getName())){
                database.insertData(e.getPlayer().getName(), plugin);
            } else {
                database.removeData(e.getPlayer().getName(), plugin);
            }
        }
        // With save-changes on, the key stays in memory, so a rejoin during the same server run
        // restores the hidden state even without MySQL.
        if(!plugin.getConfig().getBoolean("save-changes")){
            Main.saveChanges.remove(e.getPlayer().getName());
        }
    }
    @EventHandler
    public void onDrop(PlayerDropItemEvent e){
        try {
            // The toggle items are locked only with fixed-item on, and this check ignores case,
            // unlike the click handler. Any exception during the check is caught and ignored, and
            // the drop then goes ahead.
            if (plugin.getConfig().getBoolean("fixed-item")) {
                ItemStack item = e.getItemDrop().getItemStack();
                if (item.hasItemMeta()) {
                    if (item.getItemMeta().getDisplayName().equalsIgnoreCase(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getPlayer().getName())))
                            || item.getItemMeta().getDisplayName().equalsIgnoreCase(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getPlayer().getName())))) {
                        e.setCancelled(true);
                    }
                }
            }
        } catch (Exception er){

        }
    }
    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(PlayerInteractEvent e) {
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            // On servers whose version string lacks "1.8", only the main-hand interaction is
            // handled, so one click toggles once. On 1.8, getHand is not consulted at all.
            if(!Bukkit.getVersion().contains("1.8") && !Objects.requireNonNull(e.getHand()).equals(EquipmentSlot.HAND))return;
            Player p = e.getPlayer();
            // getItemInHand returns the main-hand item; it is the deprecated call that the
            // suppression above covers.
            ItemStack clicked = p.getItemInHand();
            if (clicked.hasItemMeta()) {
                if (clicked.getItemMeta().hasDisplayName()) {
                    ItemMeta meta = clicked.getItemMeta();
                    // A value of 0 or less turns the cooldown off: no check is made and no entry
                    // is stored.
                    int seconds = plugin.getConfig().getInt("cooldown");
                    if (meta.getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getPlayer().getName())))) {
                        if(seconds>0 && Main.cooldown.get(e.getPlayer().getUniqueId())!=null){
                            if(Main.cooldown.get(e.getPlayer().getUniqueId()) > System.currentTimeMillis()){
                                // The remaining wait is rounded up to whole seconds. With 2500 ms
                                // left, 2500/1000 = 2, plus 1 = 3. An exact 2000 ms also shows 3.
                                Long diferenta = Main.cooldown.get(e.getPlayer().getUniqueId()) - System.currentTimeMillis();
                                diferenta=diferenta/1000;
                                diferenta++;
                                p.sendMessage(utils.chat(plugin.getConfig().getString("cooldown-message")).replace("%cooldown%", diferenta.toString()));
                                return;
                            } else {
                                // An expired entry is removed, and the toggle then goes ahead.
                                Main.cooldown.remove(e.getPlayer().getUniqueId());
                            }
                        }
                        // Removing the key is what makes join, respawn and quit treat the player
                        // as seeing others again.
                        if (Main.saveChanges.containsKey(p.getName())) {
                            Main.saveChanges.remove(p.getName());
                        }
                        // The new item is put in the held slot so it replaces the clicked one.
                        // Cancelling keeps the click from also using the item, for example placing
                        // it as a block.
                        Commands.setItem("shown", e.getPlayer(), e.getPlayer().getInventory().getHeldItemSlot());
                        e.setCancelled(true);
                        // Players with cooldown-bypass-permission never get an entry, so they can
                        // toggle freely.
                        if(seconds>0 && !e.getPlayer().hasPermission(plugin.getConfig().getString("cooldown-bypass-permission"))){
                            // Stores the absolute end time in milliseconds. For example, cooldown
                            // 5 with the clock at 1000000 stores 1005000.
                            Main.cooldown.put(e.getPlayer().getUniqueId(), System.currentTimeMillis() + (seconds*1000));
                        }
                        e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("show-message").replace("%player%", e.getPlayer().getName())));
                        Commands.showPlayers(p);
                    } else if (meta.getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getPlayer().getName())))) {
                        if(seconds>0 && Main.cooldown.get(e.getPlayer().getUniqueId())!=null){
                            if(Main.cooldown.get(e.getPlayer().getUniqueId()) > System.currentTimeMillis()){
                                Long diferenta = Main.cooldown.get(e.getPlayer().getUniqueId()) - System.currentTimeMillis();
                                diferenta=diferenta/1000;
                                diferenta++;
                                p.sendMessage(utils.chat(plugin.getConfig().getString("cooldown-message")).replace("%cooldown%", diferenta.toString()));
                                return;
                            } else {
                                Main.cooldown.remove(e.getPlayer().getUniqueId());
                            }
                        }
                        // This mirrors the show branch, but others are hidden first and the key is
                        // added, so later joins, respawns and quits see the player as hiding.
                        Commands.hidePlayers(p);
                        Main.saveChanges.put(p.getName(), true);
                        Commands.setItem("hidden", e.getPlayer(), e.getPlayer().getInventory().getHeldItemSlot());
                        e.setCancelled(true);
                        if(seconds>0 && !e.getPlayer().hasPermission(plugin.getConfig().getString("cooldown-bypass-permission"))){
                            Main.cooldown.put(e.getPlayer().getUniqueId(), System.currentTimeMillis() + (seconds*1000));
                        }
                        e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("hide-message").replace("%player%", e.getPlayer().getName())));
                    }
                }
            }
        }
    }
    @EventHandler
    public void onRespawn(PlayerRespawnEvent e){
        // disable-items turns off giving the item back here, and also the death and
        // inventory-click rules below. The item is set 5 ticks after the respawn event, and its
        // kind follows the map key.
        if(plugin.getConfig().getBoolean("disable-items")) return;
        if(Main.saveChanges.containsKey(e.getPlayer().getName())){
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Commands.setItem("hidden", e.getPlayer(), null);
            }, 5L);
        } else {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Commands.setItem("shown", e.getPlayer(), null);
            }, 5L);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e){
        if(plugin.getConfig().getBoolean("disable-items")) return;
        // Matching toggle items are taken out of the drop list so they do not fall on death, and
        // onRespawn gives a fresh one. Unlike onJoin, every inventory slot is checked here.
        ItemStack[] items = e.getEntity().getInventory().getContents();
        for(int contor = 0 ; contor < items.length ; contor++){
            ItemStack item2 = items[contor];
            if(item2!=null && item2.hasItemMeta() && (item2.getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getEntity().getName())))
                    || (item2.getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getEntity().getName())))))){
                // This removes the first stack in the drops equal to item2.
                e.getDrops().remove(item2);
            }
        }
    }
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onDrag(InventoryClickEvent e) {
        if(plugin.getConfig().getBoolean("disable-items")) return;
        try {
            // Cancels the listed pickup, place, swap, drop and shift-move actions when the clicked
            // slot holds a toggle item, matched by exact name. ignoreCancelled skips clicks that
            // are already cancelled. Exceptions are caught and ignored, and the click then goes
            // ahead.
            if (e.getCurrentItem()!=null && plugin.getConfig().getBoolean("fixed-item") && (e.getAction() == InventoryAction.HOTBAR_SWAP
                    || e.getAction() == InventoryAction.HOTBAR_MOVE_AND_READD || e.getAction() == InventoryAction.PICKUP_ALL
                    || e.getAction() == InventoryAction.SWAP_WITH_CURSOR || e.getAction() == InventoryAction.DROP_ALL_CURSOR
                    || e.getAction() == InventoryAction.DROP_ALL_SLOT || e.getAction() == InventoryAction.DROP_ONE_CURSOR
                    || e.getAction() == InventoryAction.DROP_ONE_SLOT || e.getAction().equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) ||
                    e.getAction() == InventoryAction.PICKUP_HALF || e.getAction() == InventoryAction.PICKUP_ONE ||
                    e.getAction() == InventoryAction.PICKUP_SOME || e.getAction() == InventoryAction.PLACE_ALL)) {
                ItemStack clicked = e.getCurrentItem();
                if (clicked.hasItemMeta()) {
                    ItemMeta meta = clicked.getItemMeta();
                    if (Objects.requireNonNull(meta).getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getWhoClicked().getName())))
                            || meta.getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getWhoClicked().getName())))) {
                        e.setCancelled(true);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
}
