// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads plug-ins from a jar or a folder holding plugin.yml, and calls their event handlers by priority. */
public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
    private final List<Object[]> handlers = new ArrayList<Object[]>();
    private final File folder;

    public PluginManager(File folder) {
        this.folder = folder;
    }

    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        addPlugin(plugin, description);
        return plugin;
    }

    public void addPlugin(JavaPlugin plugin, Map<String, Object> description) {
        String name = (String) description.get("name");
        plugin.init(name, new File(folder, name), (Map<?, ?>) description.get("commands"));
        plugins.put(name, plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<JavaPlugin>(plugins.values());
    }

    public void enablePlugin(JavaPlugin plugin) {
        // An enabled plugin is enabled again here, and only runtime exceptions are caught; Bukkit
        // skips an enabled plugin and also catches errors.
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Error while enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
            // An exception from onDisable leaves here before the handlers are removed; Bukkit
            // catches it.
            plugin.onDisable();
            handlers.removeIf(h -> h[0] == plugin);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found, and a disabled plugin may register; Bukkit also takes
        // non-public handler methods and refuses listeners of a disabled plugin.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterTypes().length == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Object[] {plugin, listener, method, handler});
            }
        }
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Object[] h : new ArrayList<Object[]>(handlers)) {
                Method method = (Method) h[2];
                EventHandler handler = (EventHandler) h[3];
                if (handler.priority() != priority || !method.getParameterTypes()[0].isInstance(event)
                        || handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                    continue;
                }
                try {
                    method.invoke(h[1], event);
                } catch (InvocationTargetException e) {
                    Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + ((JavaPlugin) h[0]).getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
