// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/** A plug-in: its config.yml in the data folder is read over the one in its jar. */
public class JavaPlugin {
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
    private String name;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    public void init(String name, File dataFolder, Map<?, ?> declared) {
        this.name = name;
        this.dataFolder = dataFolder;
        if (declared != null) {
            for (Object command : declared.keySet()) {
                commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString()));
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        // This stub returns the java.util.logging logger named after the plug-in, with no name
        // prefix on its messages, unlike Bukkit's per-plug-in PluginLogger.
        return Logger.getLogger(name);
    }

    public PluginCommand getCommand(String command) {
        return commands.get(command.toLowerCase());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        Yaml yaml = new Yaml();
        Map<?, ?> defaults = null;
        Map<?, ?> values = null;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            defaults = in == null ? null : yaml.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            getLogger().warning("Cannot read the default config: " + e);
        }
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                values = yaml.load(in);
            } catch (IOException e) {
                getLogger().warning("Cannot load " + file + ": " + e);
            }
        }
        config = new FileConfiguration(values == null ? new LinkedHashMap<Object, Object>() : values, defaults);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                getLogger().warning("Cannot save " + file + ": " + e);
            }
        }
    }

    /** The enabled plug-in that is an instance of clazz. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        // This stub finds the plug-in only when it is an instance of clazz, so any other class
        // throws; in Bukkit, any class loaded from a plug-in's jar resolves to that plug-in
        // through its class loader.
        for (JavaPlugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (clazz.isInstance(plugin)) {
                return plugin;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
    }
}
