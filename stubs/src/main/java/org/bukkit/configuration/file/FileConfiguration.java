// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration(Map<?, ?> values, Map<?, ?> defaults) {
        super(values, defaults);
    }
}
