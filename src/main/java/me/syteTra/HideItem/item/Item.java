/*
 * Gives each player a hotbar toggle item that switches them between seeing and hiding other
 * players, and keeps their visibility state consistent across join, quit, world change, respawn
 * and death. A player's name being a key in Main.saveChanges means hiding mode. Every handler here
 * reads or updates that key, and onQuit can save it to MySQL so onJoin can restore it. Toggle
 * items are recognised only by display name: the configured show-item-name or hide-item-name, with
 * %player% replaced by the player's name and passed through utils.chat. Item placement runs 5
 * ticks after join or respawn, and hiding other players or the moving player runs 1 tick later.
 * The drop, death and inventory-click handlers stop the toggle item from leaving the player.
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
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class Item implements Listener {
    /**
     * Static, yet assigned by the constructor, so an Item must be built before any handler runs;
     * every handler reads its configuration through this reference.
     */
    private static Main plugin;

    /**
     * Registering in the constructor means building one Item is all it takes to start receiving
     * the events below; building a second registers the handlers twice.
     */
    public Item(Main plugin){
        this.plugin= plugin;
        Bukkit.getPluginManager().registerEvents(this,plugin);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        Player p=e.getPlayer();
        PlayerInventory inventory=e.getPlayer().getInventory();

        // Clears hotbar slots 0 to 8 of any toggle item in either state, so the fresh item placed
        // 5 ticks later does not sit beside a stale copy from an earlier session.
        for (int i=0;i<9;i++) {
            if (inventory.getItem(i) != null && inventory.getItem(i).hasItemMeta() && inventory.getItem(i).getItemMeta().hasDisplayName() && (inventory.getItem(i).getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getPlayer().getName()))) || inventory.getItem(i).getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getPlayer().getName()))))) {
                e.getPlayer().getInventory().setItem(i, new ItemStack(Material.AIR));
            }
        }

        // World names are matched with a space on each side in the group text, so world "lobby"
        // matches " lobby " but not " lobby2 ". A world outside every group returns here, before
        // both the item placement and the final hide-the-joiner task.
        if(plugin.getConfig().getBoolean("use-world-system") && !Main.Worlds.toString().contains(" "+e.getPlayer().getWorld().getName()+" ")){
            return;
        }
        // Without save-changes the state ignores any earlier session and comes only from
        // default-state-shown. The hidden default adds the name with value false; only the key's
        // presence counts as hiding, not the value.
        if(!plugin.getConfig().getBoolean("save-changes")){
            if(plugin.getConfig().getBoolean("default-state-shown")){
                // The 5-tick delay gives the item after the join has settled, while hidePlayers in
                // the hidden branch runs sooner, at 1 tick.
                Bukkit.getScheduler().runTaskLater(plugin,() -> Commands.setItem("shown",p,null),5);
            }
            else{
                Bukkit.getScheduler().runTaskLater(plugin,() -> Commands.setItem("hidden",p,null),5);
                Bukkit.getScheduler().runTaskLater(plugin,()->{
                    Commands.hidePlayers(p);
                },1);
                Main.saveChanges.put(e.getPlayer().getName(),false);
            }
        }
        else {

                if (plugin.getConfig().getBoolean("use-mysql")) {
                    MySQL database = new MySQL();
                    // With MySQL, a stored row for the name means hidden. onQuit writes or deletes
                    // the row from the map, so a row found here is copied into it.
                    if (database.containsData(p.getName(), plugin)) {
                        Main.saveChanges.put(p.getName(), true);
                        Bukkit.getScheduler().runTaskLater(plugin, () -> Commands.setItem("hidden", p, null), 5);
                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            Commands.hidePlayers(p);
                        }, 1);
                    } else {
                        Bukkit.getScheduler().runTaskLater(plugin, () -> Commands.setItem("shown", p, null), 5);
                    }
                } else {
                    // Without MySQL the map itself carries the state between sessions, because
                    // onQuit removes the name only when save-changes is off.
                    if (Main.saveChanges.containsKey(p.getName())) {
                        Bukkit.getScheduler().runTaskLater(plugin, () -> Commands.setItem("hidden", p, null), 5);
                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            Commands.hidePlayers(p);
                        }, 1);
                    } else {
                        Bukkit.getScheduler().runTaskLater(plugin, () -> Commands.setItem("shown", p, null), 5);
                    }
                }


        }
        // One tick after join, the joining player is hidden from every player in hiding mode
        // unless that viewer's keepVisible list names them. The scope is the joiner's world when
        // the world system is on, otherwise all online players. With use-hide-permission set,
        // holders of the node configured as hide-permission are never hidden.
        Bukkit.getScheduler().runTaskLater(plugin,()->{
            if(!(plugin.getConfig().getBoolean("use-hide-permission") && e.getPlayer().hasPermission(plugin.getConfig().getString("hide-permission")))) {
                if (plugin.getConfig().getBoolean("use-world-system"))
                    for (Player p2 : e.getPlayer().getWorld().getPlayers()) {
                        if (Main.saveChanges.containsKey(p2.getName()))
                            if (!Main.keepVisible.containsKey(p2.getName()) || !Main.keepVisible.get(p2.getName()).contains(e.getPlayer().getName()))
                                p2.hidePlayer(e.getPlayer());
                    }
                else {
                    for (Player p2 : Bukkit.getServer().getOnlinePlayers()) {
                        if (Main.saveChanges.containsKey(p2.getName()))
                            if (!Main.keepVisible.containsKey(p2.getName()) || !Main.keepVisible.get(p2.getName()).contains(e.getPlayer().getName()))
                                p2.hidePlayer(e.getPlayer());
                    }
                }
            }
        },1);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e){
        // Mirrors onJoin: a name in the map gets a stored row, and a name absent from it has its
        // row deleted, so the next join reads the state from whether a row exists.
        if(plugin.getConfig().getBoolean("use-mysql")){
            MySQL database=new MySQL();
            if(Main.saveChanges.containsKey(e.getPlayer().getName()))
                database.insertData(e.getPlayer().getName(),plugin);
            else
                database.removeData(e.getPlayer().getName(),plugin);
        }
        // The MySQL write above happens before this removal, so the row reflects the state at the
        // moment of quitting even when save-changes is off.
        if(!plugin.getConfig().getBoolean("save-changes"))
            Main.saveChanges.remove(e.getPlayer().getName());
    }


    @EventHandler
    public void worldChange(PlayerChangedWorldEvent e){
        PlayerInventory inventory=e.getPlayer().getInventory();
        // Same hotbar clearing as onJoin, run against the new world before any replacement item is
        // given.
        for (int i=0;i<9;i++) {
            if (inventory.getItem(i) != null && inventory.getItem(i).hasItemMeta() && inventory.getItem(i).getItemMeta().hasDisplayName() && (inventory.getItem(i).getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getPlayer().getName()))) || inventory.getItem(i).getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getPlayer().getName()))))) {
                e.getPlayer().getInventory().setItem(i, new ItemStack(Material.AIR));
            }
        }
        // With disable-items on, the player keeps no toggle item and their visibility is left as
        // it was.
        if(plugin.getConfig().getBoolean("disable-items")) return;
        // Entering a world outside every group shows every online player who is not vanished to
        // the mover, then returns without giving an item.
        if(plugin.getConfig().getBoolean("use-world-system") && !Main.Worlds.toString().contains(" "+e.getPlayer().getWorld().getName()+" ")){
            for(Player ps: Bukkit.getOnlinePlayers()){
                if(!Commands.isVanished(ps))
                    e.getPlayer().showPlayer(ps);
            }
            return;
        }
        if(Main.Worlds.toString().contains(" "+e.getPlayer().getWorld().getName()+" ")){
            // only the first world group containing the new world is checked
            for(final String group : Main.Worlds){
                if(group.contains(" "+e.getPlayer().getWorld().getName()+" ")){
                    // The old and new worlds share a group, so the current state carries over
                    // unchanged. Hidden re-gives the hidden item and hides players on the next
                    // tick; shown re-gives the shown item and reveals everyone not vanished.
                    if(group.contains(" "+e.getFrom().getName()+" ")){
                        if(Main.saveChanges.containsKey(e.getPlayer().getName())) {
                            Commands.setItem("hidden",e.getPlayer(),null);
                            Bukkit.getScheduler().runTaskLater(plugin, ()->Commands.hidePlayers(e.getPlayer()),1);
                        }
                        else {
                            Commands.setItem("shown",e.getPlayer(),null);
                            // Skips the reveal loop when the mover is the only player online.
                            if(Bukkit.getOnlinePlayers().size()>1){
                                for (Player ps : Bukkit.getOnlinePlayers()) {
                                    if (!Commands.isVanished(ps))
                                        e.getPlayer().showPlayer(ps);
                                }
                            }
                        }
                        return;
                    }
                    // The new world's group does not contain the old world, so the loop stops and
                    // control falls through to the reset or keep logic below.
                    break;
                }
            }
        }
        Player p=e.getPlayer();
        // reset-status puts the player back into the configured default state whenever they move
        // into a different group. A shown default removes the name, and a hidden default adds it
        // with value false.
        if(plugin.getConfig().getBoolean("reset-status")){
            if(plugin.getConfig().getBoolean("default-state-shown")){
                if(Main.saveChanges.containsKey(p.getName()))
                     Main.saveChanges.remove(p.getName());
                Commands.setItem("shown",p,null);
                if(Bukkit.getOnlinePlayers().size()>1){
                        for (Player ps : Bukkit.getOnlinePlayers()) {
                            if (!Commands.isVanished(ps))
                                p.showPlayer(ps);
                        }
                }
            }
            else{
                Commands.setItem("hidden",p,null);
                Main.saveChanges.put(e.getPlayer().getName(),false);
                Bukkit.getScheduler().runTaskLater(plugin,()->Commands.hidePlayers(p),1);
            }
        }else {
                if (Main.saveChanges.containsKey(p.getName())) {//daca se afla pe lista de inceraca sa nu vada pe nimeni->nu afiseaza nici un jucator online
                    Commands.setItem("hidden", p, null);
                    Bukkit.getScheduler().runTaskLater(plugin, () -> Commands.hidePlayers(p), 1);
                } else {//daca nu,->afiseaza toti jucatorii online
                    Commands.setItem("shown",p, null);
                    if (Bukkit.getOnlinePlayers().size() > 1) {
                        for (Player ps : Bukkit.getOnlinePlayers()) {
                            if (!Commands.isVanished(ps))
                                p.showPlayer(ps);
                        }
                    }
                }
            }

        // Same as the final step of onJoin, applied to the new world: one tick later, every hider
        // in scope hides the mover unless their keepVisible entry names the mover.
        Bukkit.getScheduler().runTaskLater(plugin,()->{
            if(!(plugin.getConfig().getBoolean("use-hide-permission") && e.getPlayer().hasPermission(plugin.getConfig().getString("hide-permission")))) {
                if (plugin.getConfig().getBoolean("use-world-system"))
                    for (Player p2 : e.getPlayer().getWorld().getPlayers()) {
                        if (Main.saveChanges.containsKey(p2.getName()))
                            if (!Main.keepVisible.containsKey(p2.getName()) || !Main.keepVisible.get(p2.getName()).contains(e.getPlayer().getName()))
                                p2.hidePlayer(e.getPlayer());
                    }
                else {
                    for (Player p2 : Bukkit.getServer().getOnlinePlayers()) {
                        if (Main.saveChanges.containsKey(p2.getName()))
                            if (!Main.keepVisible.containsKey(p2.getName()) || !Main.keepVisible.get(p2.getName()).contains(e.getPlayer().getName()))
                                p2.hidePlayer(e.getPlayer());
                    }
                }
            }
        },1);
    }


    @EventHandler
    public void onDrop(PlayerDropItemEvent e){
        try {
            // Cancels dropping a toggle item when fixed-item is on. The name is compared ignoring
            // case here, while the other handlers compare it exactly.
            if (plugin.getConfig().getBoolean("fixed-item")) {
                ItemStack item = e.getItemDrop().getItemStack();
                if (item.hasItemMeta()) {
                    if (item.getItemMeta().getDisplayName().equalsIgnoreCase(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getPlayer().getName()))) ||
                            item.getItemMeta().getDisplayName().equalsIgnoreCase(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getPlayer().getName()))))
                        e.setCancelled(true);
                }
            }
        }catch (Exception ex){
        }
    }

    @EventHandler
    public void onClick(PlayerInteractEvent e){
        // Only right clicks toggle the state, whether aimed at a block or at the air.
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            // When the server version text contains "1.8", the hand check is skipped. Otherwise
            // only main-hand events pass, so the event fired for the off hand does not toggle a
            // second time.
            if(Bukkit.getVersion().contains("1.8") || Objects.requireNonNull(e.getHand()).equals(EquipmentSlot.HAND)) {
                Player p = e.getPlayer();
                ItemStack clicked = p.getItemInHand();
                if(clicked.hasItemMeta() && clicked.getItemMeta().hasDisplayName()) {
                    ItemMeta meta= clicked.getItemMeta();
                    // A cooldown of zero or less turns off both the wait check and the recording
                    // of a new expiry below.
                    int seconds=plugin.getConfig().getInt("cooldown");
                    if(meta.getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getPlayer().getName())))){
                        // Main.cooldown holds an expiry time in milliseconds. The remaining wait
                        // is rounded down to whole seconds and then increased by one: 2500 ms left
                        // gives 2 + 1 = 3, and exactly 2000 ms also shows 3. An expired entry is
                        // removed and the click goes ahead.
                        if(seconds>0 && Main.cooldown.get(e.getPlayer().getUniqueId())!=null) {
                            if (Main.cooldown.get(e.getPlayer().getUniqueId()) > System.currentTimeMillis()) {
                                Long diferenta = Main.cooldown.get(e.getPlayer().getUniqueId()) - System.currentTimeMillis();
                                diferenta = diferenta / 1000;
                                diferenta = diferenta + 1;
                                p.sendMessage(utils.chat(plugin.getConfig().getString("cooldown-message")).replace("%cooldown%", diferenta.toString()));
                                return;
                            } else
                                Main.cooldown.remove(e.getPlayer().getUniqueId());
                        }
                        // Clicking the show item leaves hiding mode by dropping the name from the
                        // map.
                        if (Main.saveChanges.containsKey(p.getName())) // daca se afla pe lista de inceraca sa nu vada pe nimeni
                            Main.saveChanges.remove(p.getName());
                        // Passing the held slot replaces the item in the slot the player is using,
                        // rather than in a default slot.
                        Commands.setItem("shown",e.getPlayer(),e.getPlayer().getInventory().getHeldItemSlot());
                        // Cancelling stops the right click from also acting as a normal use of the
                        // held item.
                        e.setCancelled(true);
                        if(seconds>0)
                            if(!e.getPlayer().hasPermission(plugin.getConfig().getString("cooldown-bypass-permission")))
                                Main.cooldown.put(e.getPlayer().getUniqueId(), System.currentTimeMillis() + (seconds * 1000));
                        e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("show-message").replace("%player%", e.getPlayer().getName())));
                        Commands.showPlayers(p);
                    }
                    else if (meta.getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getPlayer().getName())))) {
                        if(seconds>0 && Main.cooldown.get(e.getPlayer().getUniqueId())!=null) {
                            if (Main.cooldown.get(e.getPlayer().getUniqueId()) > System.currentTimeMillis()) {
                                Long diferenta = Main.cooldown.get(e.getPlayer().getUniqueId()) - System.currentTimeMillis();
                                diferenta = diferenta / 1000;
                                diferenta = diferenta + 1;
                                p.sendMessage(utils.chat(plugin.getConfig().getString("cooldown-message")).replace("%cooldown%", diferenta.toString()));
                                return;
                            } else
                                Main.cooldown.remove(e.getPlayer().getUniqueId());
                        }
                        // Other players are hidden before the name is stored with value true.
                        // Nothing in this class reads that value, since hiding is decided only by
                        // whether the key exists.
                        Commands.hidePlayers(p);
                        Main.saveChanges.put(p.getName(), true);
                        Commands.setItem("hidden",e.getPlayer(),e.getPlayer().getInventory().getHeldItemSlot());
                        e.setCancelled(true);
                        if(seconds>0)
                            if(!e.getPlayer().hasPermission(plugin.getConfig().getString("cooldown-bypass-permission")))
                                Main.cooldown.put(e.getPlayer().getUniqueId(),System.currentTimeMillis()+(seconds*1000));
                        e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("hide-message").replace("%player%", e.getPlayer().getName())));
                    }
               }
           }
       }
    }


    @EventHandler
    public void onRespawn(PlayerRespawnEvent e){
        // Respawn re-gives the item that matches the current map state. The 5-tick delay lets the
        // respawn finish before the inventory is changed.
        if(plugin.getConfig().getBoolean("disable-items")) return;
        if(plugin.getConfig().getBoolean("use-world-system") && !Main.Worlds.toString().contains(" "+e.getPlayer().getWorld().getName()+" ")){
            return;
        }
        if(Main.saveChanges.containsKey(e.getPlayer().getName()))
            Bukkit.getScheduler().runTaskLater(plugin,()->Commands.setItem("hidden",e.getPlayer(),null),5);
        else
            Bukkit.getScheduler().runTaskLater(plugin,()->Commands.setItem("shown",e.getPlayer(),null),5);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e){
        // Toggle items are taken out of the death drops, so they never land on the ground;
        // onRespawn hands out a new one.
        if(plugin.getConfig().getBoolean("disable-items")) return;
        if(plugin.getConfig().getBoolean("use-world-system") && !Main.Worlds.toString().contains(" "+e.getEntity().getWorld().getName()+" ")){
            return;
        }
        try {
            ItemStack[] items= e.getEntity().getInventory().getContents();
            for(int contor=0;contor<items.length;contor++) {
                ItemStack item2 = items[contor];
                if (item2 != null && item2.hasItemMeta()) {
                    // remove takes out the first drop equal to this stack, and each matching
                    // inventory stack gets its own pass of the loop.
                    if ((item2.getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getEntity().getName())))) || (item2.getItemMeta().getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getEntity().getName())))))
                        e.getDrops().remove(item2);
                }
            }
        } catch (Exception ex) {
        }
    }





    /**
     * HIGH priority runs this after lower-priority listeners, and ignoreCancelled skips clicks
     * those listeners already cancelled.
     */
    @EventHandler(ignoreCancelled = true,priority=EventPriority.HIGH)
    public void onDrag(InventoryClickEvent e) {
        if (plugin.getConfig().getBoolean("disable-items")) return;
        try {
            // These actions cover picking up, swapping with the hotbar or the cursor, dropping and
            // shift-moving. With fixed-item on, any of them on a toggle item is cancelled so the item
            // stays in its slot.
            if(e.getCurrentItem()!=null&&plugin.getConfig().getBoolean("fixed-item") && (e.getAction()==InventoryAction.HOTBAR_SWAP || e.getAction()==InventoryAction.HOTBAR_MOVE_AND_READD || e.getAction()==InventoryAction.PICKUP_ALL || e.getAction()==InventoryAction.SWAP_WITH_CURSOR ||  e.getAction()==InventoryAction.DROP_ALL_CURSOR || e.getAction()==InventoryAction.DROP_ALL_SLOT || e.getAction()==InventoryAction.DROP_ONE_CURSOR|| e.getAction()==InventoryAction.DROP_ONE_SLOT || e.getAction().equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || e.getAction()==InventoryAction.PICKUP_HALF || e.getAction()==InventoryAction.PICKUP_ONE || e.getAction()==InventoryAction.PICKUP_SOME || e.getAction()==InventoryAction.PLACE_ALL)) {
                    // Only the clicked slot's item is checked, so the name is matched with the
                    // clicking player's name substituted for %player%.
                    ItemStack clicked=e.getCurrentItem();
                    if(clicked.hasItemMeta()) {
                        ItemMeta meta = clicked.getItemMeta();
                        if (Objects.requireNonNull(meta).getDisplayName().equals(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", e.getWhoClicked().getName()))) || meta.getDisplayName().equals(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", e.getWhoClicked().getName()))))
                            e.setCancelled(true);
                    }

            }
        }catch (Exception ex){
        }

    }

}
