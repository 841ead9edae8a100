// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values read by dotted path; a path the values lack is read from the defaults. */
public class ConfigurationSection {
    private final Map<?, ?> values;
    private final Map<?, ?> defaults;

    public ConfigurationSection(Map<?, ?> values, Map<?, ?> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    private static Object find(Map<?, ?> map, String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public Object get(String path) {
        Object value = find(values, path);
        return value != null || defaults == null ? value : find(defaults, path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                // Every element is turned into text here, a nested map or null included; Bukkit
                // keeps only strings and primitive wrappers and skips other elements.
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = find(values, path);
        Object fallback = defaults == null ? null : find(defaults, path);
        if (value instanceof Map) {
            return new ConfigurationSection((Map<?, ?>) value, fallback instanceof Map ? (Map<?, ?>) fallback : null);
        }
        return fallback instanceof Map ? new ConfigurationSection((Map<?, ?>) fallback, null) : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        // The deep flag is ignored, and only the top-level keys of the values come back; Bukkit
        // with deep true also lists the nested paths.
        for (Object key : values.keySet()) {
            keys.add(String.valueOf(key));
        }
        return keys;
    }
}
