package me.syteTra.HideItem.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;

public class utils {

    //Turns & colour codes into the server's colour codes
    public static String chat(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    //Gives the name of the material with this numeric id, or null; only 1.8 to 1.12 have ids
    public static String getMaterialName(int id) {
        for (Material m : Material.values()) {
            if (m.getId() == id) {
                return m.name();
            }
        }
        return null;
    }
}
