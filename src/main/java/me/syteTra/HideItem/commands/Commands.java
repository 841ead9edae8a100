/*
 * Drives a per-player toggle that hides or shows other players. PlayerCommand matches the
 * configured command aliases, applies cooldown and permission checks, then dispatches the internal
 * showall or hideall command. onCommand routes those into showPlayers or hidePlayers and then
 * swaps the toggle item through setItem. State is shared through static maps on Main: saveChanges
 * marks players currently hiding others, cooldown holds per-UUID expiry times in milliseconds, and
 * keepVisible holds each player's exempt names. The static plugin field is set only by the
 * constructor, so an instance must be created before any static helper is called.
 */
package me.syteTra.HideItem.commands;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import me.syteTra.HideItem.Main;
import me.syteTra.HideItem.Utils.utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.MetadataValue;

public class Commands implements CommandExecutor, Listener {

    /**
     * Shared by the static helpers and null until the constructor assigns it, so calling them
     * before construction throws.
     */
    private static Main plugin;

    //This method check when a player is vanished or not
    public static boolean isVanished(Player player) {
        // Any metadata entry named vanished that reads true counts. Only when none does is the
        // list on Main.ess consulted, by exact player name.
        for (MetadataValue meta : player.getMetadata("vanished")) {
            if (meta.asBoolean()) return true;
        }

        if (Main.ess != null) {
            return Main.ess.getVanishedPlayers().contains(player.getName());
        }
        return false;
    }

    //This method gives the item in the specified slot
    public static void setItem(String value, Player p, Integer slot) {
        if (plugin.getConfig().getBoolean("disable-items")) {
            return;
        }
        // Passes when the player holds the configured permission or the setting is the literal
        // none; otherwise no item is given.
        if (!(p.hasPermission(plugin.getConfig().getString("item-use-permission")) || plugin.getConfig().getString("item-use-permission").equals("none"))) {
            return;
        }
        ItemStack item;
        // Hiding gives the show item and any other value, such as shown, gives the hide item, so
        // the item offers the opposite action. %player% is replaced before the text passes through
        // utils.chat.
        if (value.equals("hidden")) {
            // Cloned so that setting the name and lore does not alter the shared template on Main.
            item = (Main.showItem).clone();
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(utils.chat(plugin.getConfig().getString("show-item-name").replace("%player%", p.getName())));
            ArrayList<String> lore = new ArrayList<String>();
            for (String lore1 : plugin.getConfig().getStringList("show-item-lore")) {
                lore.add(utils.chat(lore1.replace("%player%", p.getName())));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        } else {
            item = (Main.hideItem).clone();
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(utils.chat(plugin.getConfig().getString("hide-item-name").replace("%player%", p.getName())));
            ArrayList<String> lore = new ArrayList<String>();
            for (String lore1 : plugin.getConfig().getStringList("hide-item-lore")) {
                lore.add(utils.chat(lore1.replace("%player%", p.getName())));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        // A null slot means one is chosen: the first empty slot when first-free-slot is on,
        // otherwise the fixed item-slot index. onCommand passes the slot where the old item was
        // found, so that item is replaced in place.
        Integer slot2 = slot;
        if (slot == null) {
            if (plugin.getConfig().getBoolean("first-free-slot")) {
                slot2 = p.getInventory().firstEmpty();
            } else {
                slot2 = plugin.getConfig().getInt("item-slot");
            }
        }
        p.getInventory().setItem(slot2, item);
    }

    //This method makes visible all non-vanished players from their server ( or their world group )
    public static boolean showPlayers(Player p) {
        if (plugin.getConfig().getBoolean("use-world-system")) {
            // The world name must appear with a space on each side inside a group entry. For
            // example, entry " lobby hub " matches lobby but not lob. This test only checks
            // whether any group holds the current world.
            if (Main.Worlds.toString().contains(" " + p.getWorld().getName() + " ")) {
                for (String testGrup : Main.Worlds) {
                    if (testGrup.contains(" " + p.getWorld().getName() + " ")) {
                        // Splitting " lobby hub " yields an empty first token, which the length
                        // test skips. Each named world's non-vanished players are shown.
                        String[] lume = testGrup.split(" ");
                        for (String s : lume) {
                            if (s.length() >= 1) {
                                for (Player ps : plugin.getServer().getWorld(s).getPlayers()) {
                                    if (!isVanished(ps))
                                        p.showPlayer(ps);
                                }
                            }
                        }
                        // Only the first group containing the world is used; true lets onCommand
                        // send the show message and swap the item.
                        return true;
                    }
                }
                return true;
            } else {
                // The world is in no group. Bypass holders get the server-wide reveal and the
                // message here, and false tells onCommand not to message again or swap the item.
                if (p.hasPermission(plugin.getConfig().getString("command-bypass-permission"))) {
                    for (Player ps : Bukkit.getOnlinePlayers()) {
                        if (!isVanished(ps))
                            p.showPlayer(ps);
                    }
                    p.sendMessage(utils.chat(plugin.getConfig().getString("show-message")));
                    return false;
                } else {
                    // Without bypass the player is denied, yet non-vanished players are still made
                    // visible.
                    p.sendMessage(utils.chat(plugin.getConfig().getString("command-world-deny-message")));
                    for (Player ps : Bukkit.getOnlinePlayers()) {
                        if (!isVanished(ps))
                            p.showPlayer(ps);
                    }
                    return false;
                }
            }
        } else {
            // With the world system off, every online non-vanished player is revealed; vanished
            // ones are left as they are.
            for (Player ps : Bukkit.getOnlinePlayers()) {
                if (!isVanished(ps))
                    p.showPlayer(ps);
            }
            return true;
        }
    }

    //This method makes invisible all players from their server ( or their world )
    public static boolean hidePlayers(Player p) {
        // Names added through /keepvisible add for this viewer are never hidden. An empty list is
        // used when the viewer has none.
        ArrayList<String> keepVisible = new ArrayList<String>();
        if (Main.keepVisible.containsKey(p.getName())) {
            keepVisible = Main.keepVisible.get(p.getName());
        }
        if (plugin.getConfig().getBoolean("use-world-system")) {
            if (Main.Worlds.toString().contains(" " + p.getWorld().getName() + " ")) {
                for (String testGrup : Main.Worlds) {
                    if (testGrup.contains(" " + p.getWorld().getName() + " ")) {
                        String[] lume = testGrup.split(" ");
                        for (String s : lume) {
                            if (s.length() >= 1) {
                                // With use-hide-permission on, holders of hide-permission are not
                                // hidden by anyone.
                                if (plugin.getConfig().getBoolean("use-hide-permission")) {
                                    for (Player ps : plugin.getServer().getWorld(s).getPlayers()) {
                                        if ((!(ps.hasPermission(plugin.getConfig().getString("hide-permission")))) && (!keepVisible.contains(ps.getName())))
                                            p.hidePlayer(ps);
                                    }
                                } else {
                                    for (Player ps : plugin.getServer().getWorld(s).getPlayers()) {
                                        if (!keepVisible.contains(ps.getName()))
                                            p.hidePlayer(ps);
                                    }
                                }
                            }
                        }
                        // Same group matching as showPlayers: only the first group containing the
                        // world is processed.
                        return true;
                    }
                }
                return true;
            } else {
                // Outside any group, bypass holders hide players across the whole server with the
                // same exemptions and get the message here. Returning false stops onCommand from
                // repeating it.
                if (p.hasPermission(plugin.getConfig().getString("command-bypass-permission"))) {
                    if (plugin.getConfig().getBoolean("use-hide-permission")) {
                        for (Player ps : Bukkit.getOnlinePlayers()) {
                            if ((!(ps.hasPermission(plugin.getConfig().getString("hide-permission")))) && (!keepVisible.contains(ps.getName())))
                                p.hidePlayer(ps);
                        }
                    } else {
                        for (Player ps : Bukkit.getOnlinePlayers()) {
                            if (!keepVisible.contains(ps.getName()))
                                p.hidePlayer(ps);
                        }
                    }
                    p.sendMessage(utils.chat(plugin.getConfig().getString("hide-message")));
                    return false;
                } else {
                    // A denied player is told so and every non-vanished player is shown to them.
                    p.sendMessage(utils.chat(plugin.getConfig().getString("command-world-deny-message")));
                    for (Player ps : Bukkit.getOnlinePlayers())
                        if (!isVanished(ps))
                            p.showPlayer(ps);
                    return false;
                }
            }
        } else {
            // World system off: hide every online player except exempt names and, when enabled,
            // hide-permission holders.
            if (plugin.getConfig().getBoolean("use-hide-permission")) {
                for (Player ps : Bukkit.getOnlinePlayers()) {
                    if ((!(ps.hasPermission(plugin.getConfig().getString("hide-permission")))) && (!keepVisible.contains(ps.getName())))
                        p.hidePlayer(ps);
                }
            } else {
                for (Player ps : Bukkit.getOnlinePlayers()) {
                    if (!keepVisible.contains(ps.getName()))
                        p.hidePlayer(ps);
                }
            }
            return true;
        }
    }

    public Commands(Main pl) {
        plugin = pl;
        // With disable-commands set, no executor or listener is bound, but plugin is still
        // assigned so the static helpers keep working.
        if (!(plugin.getConfig().getBoolean("disable-commands"))) {
            // requireNonNull turns a command missing from the plugin descriptor into an immediate
            // exception during construction.
            Objects.requireNonNull(pl.getCommand("showall")).setExecutor(this);
            Objects.requireNonNull(pl.getCommand("hideall")).setExecutor(this);
            pl.getCommand("visibility").setExecutor(this);
            pl.getCommand("keepvisible").setExecutor(this);
            pl.getServer().getPluginManager().registerEvents(this, pl);
        }
    }

    //This method cancels default commands and make them work with the plugin
    @EventHandler(priority = EventPriority.LOW)
    public void PlayerCommand(PlayerCommandPreprocessEvent e) {
        // Cooldown length in seconds; zero or less turns the check off.
        int seconds = plugin.getConfig().getInt("cooldown");
        // The whole message is compared case-insensitively, so any arguments after the alias
        // prevent a match. The toggle alias counts as show only while the player is in
        // saveChanges, that is, currently hiding. Otherwise it falls through to the hide branch.
        if ((e.getMessage().equalsIgnoreCase("/".concat(plugin.getConfig().getString("show-players-command")))) || ((e.getMessage().equalsIgnoreCase("/".concat(plugin.getConfig().getString("visibility-toggle-command")))) && (Main.saveChanges.containsKey(e.getPlayer().getName())))) {
            // Cancelled so the server never handles the typed alias itself; the dispatched
            // internal command does the work.
            e.setCancelled(true);
            if (seconds > 0) {
                if (Main.cooldown.get(e.getPlayer().getUniqueId()) != null) {
                    if (Main.cooldown.get(e.getPlayer().getUniqueId()) > System.currentTimeMillis()) {
                        // Remaining milliseconds are floored to seconds, then increased by one.
                        // For example, 2500 ms left shows 3, and exactly 2000 ms also shows 3.
                        Long diferenta = Main.cooldown.get(e.getPlayer().getUniqueId()) - System.currentTimeMillis();
                        diferenta /= 1000;
                        diferenta++;
                        e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("cooldown-message")).replace("%cooldown%", diferenta.toString()));
                        return;
                    } else {
                        // Expired entries are dropped, so only pending cooldowns stay in the map.
                        Main.cooldown.remove(e.getPlayer().getUniqueId());
                    }
                }
            }
            // The cooldown is checked before permission, so a player on cooldown sees the cooldown
            // message even without permission.
            if (!(e.getPlayer().hasPermission(plugin.getConfig().getString("command-use-permission")) || ((plugin.getConfig().getString("command-use-permission")).equalsIgnoreCase("none")))) {
                e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("command-no-permission")));
                return;
            }
            // Runs the showall branch of onCommand as this player.
            Bukkit.getServer().dispatchCommand(e.getPlayer(), "showall");
        } else if ((e.getMessage().equalsIgnoreCase("/".concat(plugin.getConfig().getString("hide-players-command")))) || (e.getMessage().equalsIgnoreCase("/".concat(plugin.getConfig().getString("visibility-toggle-command"))))) {
            e.setCancelled(true);
            if (seconds > 0) {
                if (Main.cooldown.get(e.getPlayer().getUniqueId()) != null) {
                    if (Main.cooldown.get(e.getPlayer().getUniqueId()) > System.currentTimeMillis()) {
                        Long diferenta = Main.cooldown.get(e.getPlayer().getUniqueId()) - System.currentTimeMillis();
                        diferenta /= 1000;
                        diferenta++;
                        e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("cooldown-message")).replace("%cooldown%", diferenta.toString()));
                        return;
                    } else {
                        Main.cooldown.remove(e.getPlayer().getUniqueId());
                    }
                }
            }
            if (!(e.getPlayer().hasPermission(plugin.getConfig().getString("command-use-permission")) || ((plugin.getConfig().getString("command-use-permission")).equalsIgnoreCase("none")))) {
                e.getPlayer().sendMessage(utils.chat(plugin.getConfig().getString("command-no-permission")));
                return;
            }
            // Runs the hideall branch of onCommand as this player.
            Bukkit.getServer().dispatchCommand(e.getPlayer(), "hideall");
        } else if (e.getMessage().equalsIgnoreCase("/showall") || e.getMessage().equalsIgnoreCase("/hideall") || e.getMessage().equalsIgnoreCase("/visibility")) {
            e.setCancelled(true);
            // Dispatches a command that does not exist, so the player gets the unknown command reply
            Bukkit.getServer().dispatchCommand(e.getPlayer(), "hideItemNoSuchCommand12");
        }
    }

    //Here all commands start working
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        int seconds = plugin.getConfig().getInt("cooldown");
        Player p = (Player) sender;
        // A visibility command counts as show while the sender is currently hiding, mirroring the
        // toggle alias check in PlayerCommand.
        if ((cmd.getName().equalsIgnoreCase("showall")) || ((cmd.getName().equalsIgnoreCase("visibility")) && ((Main.saveChanges.containsKey(sender.getName()))))) {
            // Clearing saveChanges first marks the player as showing, even when a step below
            // returns early.
            if (Main.saveChanges.containsKey(p.getName())) {
                Main.saveChanges.remove(p.getName());
            }
            // With one player online there is nobody to show, so only the message is sent; no item
            // is swapped and no cooldown is set.
            if (Bukkit.getOnlinePlayers().size() == 1) {
                p.sendMessage(utils.chat(plugin.getConfig().getString("show-message")));
                return true;
            }
            // false means showPlayers already messaged or refused the player, so nothing more
            // happens here.
            if (!showPlayers(p)) return true;
            p.sendMessage(utils.chat(plugin.getConfig().getString("show-message")));
            if (plugin.getConfig().getBoolean("disable-items")) return true;
            ItemStack[] items = p.getInventory().getContents();
            int contor = 0;
            // contor tracks each entry's slot index, so a match is replaced at the same slot. The
            // comparison uses show-item-name after utils.chat and %player% substitution, and only
            // the first match is swapped.
            for (ItemStack item2 : items) {
                if ((item2 == null || !item2.hasItemMeta()) || !(((item2.getItemMeta()).getDisplayName()).equals(utils.chat(plugin.getConfig().getString("show-item-name"))
                        .replace("%player%", p.getName())))) {
                    contor++;
                    continue;
                }
                // The value shown gives the hide item, so the show item becomes the hide item.
                setItem("shown", p, contor);
                // The cooldown starts only after an item swap and is skipped for holders of
                // cooldown-bypass-permission. For example, cooldown 5 stores now plus 5000 ms. No
                // cooldown is set if no matching item is found.
                if (seconds > 0 && (!p.hasPermission(plugin.getConfig().getString("cooldown-bypass-permission"))))
                    Main.cooldown.put(p.getUniqueId(), System.currentTimeMillis() + (seconds * 1000));
                return true;
            }
            return true;
        } else if (cmd.getName().equalsIgnoreCase("hideall") || (cmd.getName().equalsIgnoreCase("visibility"))) {
            // The player is marked as hiding before the checks below, so the single-player and
            // refused paths also flip the toggle state.
            Main.saveChanges.put(p.getName(), true);
            if (Bukkit.getOnlinePlayers().size() == 1) {
                p.sendMessage(utils.chat(plugin.getConfig().getString("hide-message")));
                return true;
            }
            if (!hidePlayers(p)) return true;
            p.sendMessage(utils.chat(plugin.getConfig().getString("hide-message")));
            if (plugin.getConfig().getBoolean("disable-items")) return true;
            ItemStack[] items = p.getInventory().getContents();
            int contor = 0;
            // Same scan as the show branch, but it looks for the hide item and replaces it with
            // the show item.
            for (ItemStack item2 : items) {
                if ((item2 == null || !item2.hasItemMeta()) || !(((item2.getItemMeta()).getDisplayName()).equals(utils.chat(plugin.getConfig().getString("hide-item-name"))
                        .replace("%player%", p.getName())))) {
                    contor++;
                    continue;
                }
                setItem("hidden", p, contor);
                if (seconds > 0 && (!p.hasPermission(plugin.getConfig().getString("cooldown-bypass-permission"))))
                    Main.cooldown.put(p.getUniqueId(), System.currentTimeMillis() + (seconds * 1000));
                return true;
            }
            return true;
        } else if (cmd.getName().equalsIgnoreCase("keepvisible")) {
            if (args.length >= 1) {
                if ((args[0]).equalsIgnoreCase("add")) {
                    if (args.length >= 2) {
                        // The target must be online. The name the lookup resolves is stored, as
                        // hidePlayers compares it with the exact player name.
                        if (Bukkit.getPlayer(args[1]) != null) {
                            // A name already in the list is not added twice; the player's first
                            // entry creates the list.
                            if (Main.keepVisible.containsKey(p.getName())) {
                                if (!Main.keepVisible.get(p.getName()).contains(Bukkit.getPlayer(args[1]).getName())) {
                                    Main.keepVisible.get(p.getName()).add(Bukkit.getPlayer(args[1]).getName());
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(Bukkit.getPlayer(args[1]).getName());
                                Main.keepVisible.put(p.getName(), list);
                            }
                            p.sendMessage(utils.chat(plugin.getConfig().getString("add-player-message")));
                        } else {
                            p.sendMessage(utils.chat(plugin.getConfig().getString("player-not-found-message")));
                        }
                        return true;
                    }
                } else if ((args[0]).equalsIgnoreCase("remove")) {
                    if (args.length >= 2) {
                        if (Main.keepVisible.containsKey(p.getName())) {
                            // The argument is compared with stored names exactly, including case.
                            // A list left empty is removed from the map, so later lookups report
                            // an empty list.
                            if (Main.keepVisible.get(p.getName()).contains(args[1])) {
                                Main.keepVisible.get(p.getName()).remove(args[1]);
                                if (Main.keepVisible.get(p.getName()).isEmpty()) {
                                    Main.keepVisible.remove(p.getName());
                                }
                                p.sendMessage(utils.chat(plugin.getConfig().getString("remove-player-message")));
                            } else {
                                p.sendMessage(utils.chat(plugin.getConfig().getString("player-not-found-message")));
                            }
                        } else {
                            p.sendMessage(utils.chat(plugin.getConfig().getString("empty-list-message")));
                        }
                        return true;
                    }
                } else if ((args[0]).equalsIgnoreCase("reset")) {
                    if (Main.keepVisible.containsKey(p.getName())) {
                        Main.keepVisible.remove(p.getName());
                    }
                    p.sendMessage(utils.chat(plugin.getConfig().getString("reset-list-message")));
                    return true;
                } else if ((args[0]).equalsIgnoreCase("list")) {
                    if (Main.keepVisible.containsKey(p.getName())) {
                        // Sends the raw list, for example [Alex, Sam], without passing it through
                        // utils.chat.
                        p.sendMessage(Main.keepVisible.get(p.getName()).toString());
                    } else {
                        p.sendMessage(utils.chat(plugin.getConfig().getString("empty-list-message")));
                    }
                    return true;
                }
            }
            // Reached with no arguments, an unknown subcommand, or add or remove without a player
            // name.
            p.sendMessage(utils.chat("&c/keepvisible add <player>"));
            p.sendMessage(utils.chat("&c/keepvisible remove <player>"));
            p.sendMessage(utils.chat("&c/keepvisible list"));
            p.sendMessage(utils.chat("&c/keepvisible reset"));
            return true;
        } else {
            // Returning false for an unhandled command name lets the server show that command's
            // usage.
            return false;
        }
    }

}
