/*
 * Restores shared player state when the plugin is enabled and writes it back when it is disabled.
 * The saveChanges keys come from saved.txt or MySQL, and keepVisible comes from JSON in
 * keepVisible.txt. onEnable then builds the hide and show item stacks from configured materials,
 * using a name lookup on newer servers or numeric ids on legacy ones. It then constructs the item
 * handlers, an optional PlaceholderAPI expansion and the command classes. onDisable writes the
 * same file formats that onEnable reads, and the static collections are shared by every class that
 * reads them.
 */
package me.syteTra.HideItem;

import com.earth2me.essentials.Essentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.syteTra.HideItem.Utils.IDLibrary;
import me.syteTra.HideItem.Utils.MySQL;
import me.syteTra.HideItem.Utils.Placeholders;
import me.syteTra.HideItem.Utils.utils;
import me.syteTra.HideItem.commands.Commands;
import me.syteTra.HideItem.commands.Reload;
import me.syteTra.HideItem.item.Item;
import me.syteTra.HideItem.item.LobbyItem;
import me.syteTra.HideItem.item.onSwap_1_9;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    public static ItemStack hideItem;
    public static ItemStack showItem;
    /**
     * Only the keys carry meaning: loading puts each key with the value true, and saving writes
     * just the keys, one per line.
     */
    public static HashMap<String, Boolean> saveChanges = new HashMap<String, Boolean>();
    /**
     * Persisted as a JSON object mapping each key to a list of strings; the whole map is replaced
     * on load only when the file parses to a non-null result.
     */
    public static HashMap<String, ArrayList<String>> keepVisible = new HashMap<String, ArrayList<String>>();
    /**
     * Never written to disk, so it starts empty on each enable.
     */
    public static HashMap<UUID, Long> cooldown = new HashMap<UUID, Long>();
    /**
     * Stays null unless a plugin named Essentials is loaded when onEnable runs.
     */
    public static Essentials ess = null;
    /**
     * Each entry is one world group flattened into a single space-separated string; onEnable
     * appends to it without clearing it first.
     */
    public static ArrayList<String> Worlds = new ArrayList<String>();

    public void onDisable() {
        // saved.txt is written only when save-changes is on and use-mysql is off; with MySQL
        // enabled this method writes nothing for saveChanges.
        if (getConfig().getBoolean("save-changes")) {
            if (!getConfig().getBoolean("use-mysql")) {
                final File saved = new File(this.getDataFolder() + File.separator + "saved.txt");
                if (!saved.exists()) {
                    try {
                        saved.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // PrintWriter truncates the file, so keys removed from the map since loading
                    // do not survive.
                    final PrintWriter out = new PrintWriter(this.getDataFolder() + File.separator + "saved.txt");
                    if (Main.saveChanges.size() > 0) {
                        for (final String p : Main.saveChanges.keySet()) {
                            out.println(p);
                        }
                    } else {
                        out.println("");
                    }
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            final GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            final Gson gson = builder.create();
            // The map is written as compact single-line JSON so onEnable can read it back with one
            // readLine; any failure here is printed.
            final BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(this.getDataFolder() + "/keepVisible.txt"), StandardCharsets.UTF_8));
            // An empty map is written as {} so that onEnable reads back an empty map rather than a
            // null.
            if (!keepVisible.isEmpty()) {
                writer.write(gson.toJson(keepVisible));
            } else {
                writer.write("{}");
            }
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onEnable() {
        this.saveDefaultConfig();
        // Copy the bundled ids.txt into the data folder on first run
        final File iduri = new File(this.getDataFolder(), "ids.txt");
        if (!iduri.exists()) {
            try {
                iduri.createNewFile();
                final InputStream input = this.getClass().getResourceAsStream("/ids.txt");
                final OutputStream output = new FileOutputStream(iduri);
                int realLength;
                final byte[] buffer = new byte[1024];
                // If the bundled resource cannot be found, input is null, the loop is skipped, and
                // an empty ids.txt is left in place.
                while (input != null && (realLength = input.read(buffer)) > 0) {
                    output.write(buffer, 0, realLength);
                }
                output.flush();
                output.close();
                if (input != null) {
                    input.close();
                }
                this.getLogger().info("Generating ids.txt list.");
            } catch (IOException e) {
                this.getLogger().info("Could not generate ids.txt list.");
            }
        }
        // Outdated config: keep it as oldConfig.yml and write a fresh default to load
        if (this.getConfig().getDouble("version") < 2.5) {
            final File config = new File(this.getDataFolder() + "/config.yml");
            final File oldConfig = new File(this.getDataFolder() + "/oldConfig.yml");
            // Any earlier backup is deleted first so that it cannot block the rename of the
            // current config.
            if (oldConfig.exists()) {
                oldConfig.delete();
            }
            config.renameTo(oldConfig);
            this.saveDefaultConfig();
            // Reloading makes getConfig return the freshly written defaults rather than the
            // outdated values that were already loaded.
            this.reloadConfig();
        }
        if (this.getServer().getPluginManager().getPlugin("Essentials") != null) {
            ess = (Essentials) Essentials.getProvidingPlugin(Essentials.class);
        }
        if (this.getConfig().getBoolean("save-changes")) {
            if (this.getConfig().getBoolean("use-mysql")) {
                // If the database read throws, the exception is printed and enabling continues
                // with whatever saveChanges holds.
                final MySQL database = new MySQL();
                try {
                    database.readDataBase(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final File saved = new File(this.getDataFolder() + File.separator + "saved.txt");
                if (!saved.exists()) {
                    try {
                        saved.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Each line becomes a key mapped to true, so duplicate lines collapse into one
                // entry.
                try (final BufferedReader br = new BufferedReader(new FileReader(this.getDataFolder() + File.separator + "saved.txt"))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        Main.saveChanges.put(line, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        final File keepV = new File(this.getDataFolder(), "/keepVisible.txt");
        try {
            if (!keepV.exists()) {
                // On first run only an empty file is created; onDisable fills it later.
                keepV.createNewFile();
            } else {
                final GsonBuilder builder = new GsonBuilder();
                builder.serializeNulls();
                final Gson gson = builder.create();
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(this.getDataFolder() + "/keepVisible.txt"), StandardCharsets.UTF_8));
                final Type type = new TypeToken<HashMap<String, ArrayList<String>>>() {
                }.getType();
                // Only the first line is parsed, so the file must hold the whole map as one line;
                // Gson without pretty printing writes it that way. An empty file keeps the empty map.
                final HashMap<String, ArrayList<String>> read = gson.fromJson(reader.readLine(), type);
                if (read != null) {
                    keepVisible = read;
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.getConfig().getBoolean("use-world-system")) {
            // Each group is stored as its world names separated by spaces
            for (final String getGroup : this.getConfig().getConfigurationSection("world-groups").getKeys(false)) {
                // For example, the list [world, world_nether] prints as "[world, world_nether]",
                // and the three replacements turn it into " world  world_nether ", with
                // surrounding spaces and a double space where the comma was.
                Main.Worlds.add(this.getConfig().getStringList("world-groups.".concat(getGroup)).toString().replace("[", " ").replace("]", " ")
                        .replace(",", " "));
            }
        }
        if (!this.getConfig().getBoolean("disable-items")) {
            String[] item;
            // Any server version string that contains none of these substrings is treated as
            // modern, and its materials are resolved by name through IDLibrary.
            if (!Bukkit.getVersion().contains("1.8") && !Bukkit.getVersion().contains("1.9") && !Bukkit.getVersion().contains("1.10")
                    && !Bukkit.getVersion().contains("1.11") && !Bukkit.getVersion().contains("1.12")) {
                new IDLibrary();
                Main.hideItem = new ItemStack(IDLibrary.getMaterial(this.getConfig().getString("hide-item-material")), 1);
                Main.showItem = new ItemStack(IDLibrary.getMaterial(this.getConfig().getString("show-item-material")), 1);
            } else {
                // Legacy servers: materials are given as "id" or "id:data"
                item = this.getConfig().getString("hide-item-material").split(":");
                Short data;
                if (item.length == 1) {
                    data = (short) 0;
                } else {
                    data = Short.parseShort(item[1]);
                }
                // The numeric id is first turned into a material name by utils.getMaterialName,
                // and that name is then resolved with Material.getMaterial.
                Main.hideItem = new ItemStack(Material.getMaterial(utils.getMaterialName(Integer.parseInt(item[0]))), 1, data);
                item = this.getConfig().getString("show-item-material").split(":");
                if (item.length == 1) {
                    data = (short) 0;
                } else {
                    data = Short.parseShort(item[1]);
                }
                Main.showItem = new ItemStack(Material.getMaterial(utils.getMaterialName(Integer.parseInt(item[0]))), 1, data);
            }
            try {
                // Only one of the two item handlers is constructed, chosen by the lobby-server
                // setting.
                if (!this.getConfig().getBoolean("lobby-server")) {
                    new Item(this);
                } else {
                    new LobbyItem(this);
                }
                // The swap handler is constructed on every version whose string does not contain
                // "1.8".
                if (!Bukkit.getVersion().contains("1.8")) {
                    new onSwap_1_9(this);
                }
            } catch (Exception e) {
                // Any exception while constructing the handlers logs this message and disables the
                // plugin; the method still goes on to the registrations below.
                Bukkit.getLogger().info("An error has occured, maybe your server version is not supported by HideItem.");
                this.getServer().getPluginManager().disablePlugin(this);
            }
        }
        // The placeholder expansion is registered only when PlaceholderAPI is loaded.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new Placeholders(this).register();
        }
        new Commands(this);
        new Reload(this);
    }
}
