// Stand-in for the Minecraft server, which can't be had here: the Bukkit API's Server, and a console
// that loads a plug-in jar and plays players' actions read one a line (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import com.earth2me.essentials.Essentials;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, Player> online = new LinkedHashMap<String, Player>();
    /** Inventories by player name, kept across quit and join as a server's player data. */
    private final Map<String, PlayerInventory> playerData = new HashMap<String, PlayerInventory>();
    /** Permission nodes by player name, online or not, as a permissions plug-in keeps them. */
    private final Map<String, Set<String>> permissions = new HashMap<String, Set<String>>();
    private final Map<String, World> worlds = new HashMap<String, World>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager;
    private final String version;
    private final PrintStream out;

    /** plugins/ under folder holds the plug-ins' data folders; version is what Bukkit.getVersion reports. */
    public Server(File folder, String version, PrintStream out) {
        this.pluginManager = new PluginManager(new File(folder, "plugins"));
        this.version = version;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        String version = "1.20.4";
        List<String> jars = new ArrayList<String>();
        List<String> extras = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--version")) {
                version = args[++i];
            } else if (args[i].startsWith("--")) {
                extras.add(args[i]);
            } else {
                jars.add(args[i]);
            }
        }
        Server server = new Server(new File("."), version, System.out);
        if (extras.contains("--essentials")) {
            server.pluginManager.addPlugin(new Essentials(), Collections.<String, Object>singletonMap("name", "Essentials"));
        }
        if (extras.contains("--placeholderapi")) {
            server.pluginManager.addPlugin(new JavaPlugin(), Collections.<String, Object>singletonMap("name", "PlaceholderAPI"));
        }
        for (String jar : jars) {
            server.pluginManager.loadPlugin(new File(jar));
        }
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.act(line)) {
                return;
            }
        }
        server.stop();
    }

    public String getVersion() {
        return "git-StandIn (MC: " + version + ")";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(online.values());
    }

    /** The online player of that name, else the first whose name starts with it, ignoring case. */
    public Player getPlayer(String name) {
        // An exact name, ignoring case, wins. Among prefix matches this returns the first in join
        // order, unlike Bukkit's server, which picks the name closest in length.
        Player found = null;
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
            if (found == null && p.getName().toLowerCase().startsWith(name.toLowerCase())) {
                found = p;
            }
        }
        return found;
    }

    /** Every world named is loaded. */
    public World getWorld(String name) {
        // Any name gives a world, created on first use, whereas Bukkit returns null for a world
        // that is not loaded.
        return worlds.computeIfAbsent(name, World::new);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (plugin.isEnabled() && command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    /** Every player quits, then the plug-ins are disabled. */
    public void stop() {
        for (String name : new ArrayList<String>(online.keySet())) {
            act("quit " + name);
        }
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
    }

    /** Plays one action (see the README), then lets a second (20 ticks) go by. False after stop. */
    public boolean act(String line) {
        String[] w = line.trim().split(" ", 3);
        String arg = w.length > 2 ? w[2] : "";
        if (w[0].equals("stop")) {
            stop();
            return false;
        } else if (w[0].equals("wait")) {
            double seconds = Double.parseDouble(w[1]);
            try {
                Thread.sleep((long) (seconds * 1000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            scheduler.passTicks((long) (seconds * 20));
            return true;
        } else if (w[0].equals("perm") && w.length > 2) {
            permissions.computeIfAbsent(w[1], n -> new HashSet<String>()).add(arg);
            return true;
        } else if (w[0].equals("join") && !online.containsKey(w[1])) {
            Player p = new Player(w[1], getWorld(arg.isEmpty() ? "world" : arg), playerData.computeIfAbsent(w[1], n -> new PlayerInventory()),
                    permissions.computeIfAbsent(w[1], n -> new HashSet<String>()), out);
            online.put(w[1], p);
            pluginManager.callEvent(new PlayerJoinEvent(p));
        } else if (w.length < 2 || !online.containsKey(w[1])) {
            if (!w[0].isEmpty() && !w[0].startsWith("#")) {
                out.println("? " + line + " (actions: join quit chat hold click drop move swap die respawn world perm vanish papi look wait stop)");
            }
            return true;
        } else {
            act(online.get(w[1]), w[0], arg);
        }
        scheduler.passTicks(20);
        return true;
    }

    private void act(Player p, String action, String arg) {
        PlayerInventory inv = p.getInventory();
        int held = inv.getHeldItemSlot();
        if (action.equals("quit")) {
            pluginManager.callEvent(new PlayerQuitEvent(p));
            online.remove(p.getName());
        } else if (action.equals("chat") && arg.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, arg);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                dispatchCommand(p, arg.substring(1));
            }
        } else if (action.equals("chat")) {
            // A plain chat line fires no chat event here, unlike a real server, so listeners never
            // see it.
            for (Player other : online.values()) {
                other.sendMessage("<" + p.getName() + "> " + arg);
            }
        } else if (action.equals("hold")) {
            inv.setHeldItemSlot(Integer.parseInt(arg));
        } else if (action.equals("click")) {
            pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        } else if (action.equals("drop") && inv.getItem(held) != null) {
            PlayerDropItemEvent event = new PlayerDropItemEvent(p, new Item(inv.getItem(held)));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                inv.setItem(held, null);
            }
        } else if (action.equals("move")) {
            int slot = Integer.parseInt(arg);
            InventoryClickEvent event = new InventoryClickEvent(p, inv.getItem(slot), InventoryAction.PICKUP_ALL);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                inv.setCursor(inv.getItem(slot));
                inv.setItem(slot, null);
            }
        } else if (action.equals("swap") && !version.startsWith("1.8")) {
            PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p, inv.getItem(held));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                ItemStack main = inv.getItem(held);
                inv.setItem(held, inv.getItemInOffHand());
                inv.setItemInOffHand(main);
            }
        } else if (action.equals("die")) {
            List<ItemStack> drops = new ArrayList<ItemStack>();
            for (ItemStack item : inv.getContents()) {
                if (item != null) {
                    drops.add(item);
                }
            }
            pluginManager.callEvent(new PlayerDeathEvent(p, drops));
            inv.clear();
            out.println(p.getName() + " died and dropped " + drops);
        } else if (action.equals("respawn")) {
            pluginManager.callEvent(new PlayerRespawnEvent(p));
        } else if (action.equals("world")) {
            World from = p.getWorld();
            p.setWorld(getWorld(arg));
            pluginManager.callEvent(new PlayerChangedWorldEvent(p, from));
        } else if (action.equals("vanish")) {
            JavaPlugin essentials = pluginManager.getPlugin("Essentials");
            if (essentials != null) {
                ((Essentials) essentials).getVanishedPlayers().add(p.getName());
            } else {
                p.setMetadata("vanished", () -> true);
            }
            for (Player other : online.values()) {
                other.hidePlayer(p);
            }
        } else if (action.equals("papi")) {
            out.println(p.getName() + " papi: " + PlaceholderAPI.setPlaceholders(p, arg));
        } else if (action.equals("look")) {
            for (int i = 0; i < 36; i++) {
                if (inv.getItem(i) != null) {
                    out.println(p.getName() + " slot " + i + ": " + inv.getItem(i));
                }
            }
            List<String> sees = new ArrayList<String>();
            for (Player other : online.values()) {
                if (other != p && p.canSee(other)) {
                    sees.add(other.getName());
                }
            }
            out.println(p.getName() + " holds slot " + held + ", off hand " + inv.getItemInOffHand() + ", cursor " + inv.getCursor() + "; sees " + sees);
        }
    }
}
