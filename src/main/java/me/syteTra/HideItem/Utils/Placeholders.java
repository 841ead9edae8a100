/*
 * Answers PlaceholderAPI requests by looking the player's name up in Main.saveChanges. A null
 * player or any parameter other than status gives null, which leaves the placeholder text
 * unchanged.
 */
package me.syteTra.HideItem.Utils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.syteTra.HideItem.Main;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion: %hideitem_status% is "hidden" while the player hides the others, else
 * "shown".
 */
public class Placeholders extends PlaceholderExpansion {
    private final Main plugin;

    public Placeholders(Main plugin) {
        this.plugin = plugin;
    }

    public String getIdentifier() {
        return "hideitem";
    }

    public String getAuthor() {
        return "syteTra";
    }

    public String getVersion() {
        // The version comes from the version key of config.yml, so an edited config changes what
        // is reported.
        return plugin.getConfig().getString("version");
    }

    public String onPlaceholderRequest(Player player, String params) {
        if (player == null || !params.equals("status")) {
            return null;
        }
        return Main.saveChanges.containsKey(player.getName()) ? "hidden" : "shown";
    }
}
