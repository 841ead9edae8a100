package me.syteTra.HideItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs HideItem in the stand-in server on a temporary folder and plays players' actions. */
abstract class ServerTest {
    static final String HIDE_NAME = "§aPlayers: §2visible §7(right click)";
    static final String HIDDEN = "§cThe players are hidden.";
    static final String SHOWN = "§aThe players are shown.";
    static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";

    @TempDir
    File dir;
    Server server;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void resetMain() {
        Main.saveChanges.clear();
        Main.keepVisible.clear();
        Main.cooldown.clear();
        Main.Worlds.clear();
        Main.ess = null;
    }

    /** A server on dir that reports this version; config lines, if any, become HideItem's config.yml. */
    Server boot(String version, String... config) throws IOException {
        data("").mkdirs();
        if (config.length > 0) {
            Files.write(data("config.yml").toPath(), Arrays.asList(config));
        }
        server = new Server(dir, version, new PrintStream(out, true, "UTF-8"));
        return server;
    }

    /** Loads HideItem from its plugin.yml, as the server loads a jar, and enables the plug-ins. */
    void enable() throws Exception {
        server.getPluginManager().loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    void start(String... config) throws Exception {
        boot("1.20.4", config);
        enable();
    }

    /** Starts with another plug-in installed beside HideItem. */
    void startWith(JavaPlugin plugin, String name, String... config) throws Exception {
        boot("1.20.4", config);
        server.getPluginManager().addPlugin(plugin, Map.of("name", name));
        enable();
    }

    /** Stops the server and starts another on the same folder, as after a restart. */
    void restart(String... config) throws Exception {
        server.stop();
        resetMain();
        start(config);
    }

    void act(String... actions) {
        for (String action : actions) {
            server.act(action);
        }
    }

    File data(String file) {
        return new File(dir, "plugins/HideItem/" + file);
    }

    Player player(String name) {
        return server.getPlayer(name);
    }

    ItemStack item(String name, int slot) {
        return player(name).getInventory().getItem(slot);
    }

    Material type(String name, int slot) {
        ItemStack item = item(name, slot);
        return item == null ? null : item.getType();
    }

    boolean sees(String viewer, String other) {
        return player(viewer).canSee(player(other));
    }

    String last(String name) {
        List<String> received = player(name).received;
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
