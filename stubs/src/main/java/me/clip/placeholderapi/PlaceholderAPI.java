// Stand-in for PlaceholderAPI (no registry serves it): registered expansions fill in %identifier_params%.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^_%]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<String, PlaceholderExpansion>();

    private PlaceholderAPI() {
    }

    /**
     * This stub never refuses an expansion: it always stores it, replacing any with the same
     * identifier, and returns true, unlike PlaceholderAPI, which can return false.
     */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    /** Each placeholder with a registered identifier becomes its expansion's answer; the others stay. */
    public static String setPlaceholders(Player player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(m.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, m.group(2));
            m.appendReplacement(result, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(result);
        return result.toString();
    }
}
