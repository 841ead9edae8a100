/*
 * Keeps a shared static handle to the Essentials plugin, found when the first instance is built.
 */
package me.syteTra.HideItem.Utils;

import com.earth2me.essentials.Essentials;

import me.syteTra.HideItem.Main;

public class VanishCompatibilityEssentials {
    private static Main plugin;
    public static Essentials ess=null;

    public VanishCompatibilityEssentials(Main plugin){
        this.plugin=plugin;
        // Both fields are static, so each new instance overwrites them; ess stays null until a
        // constructor runs.
        ess=(Essentials) Essentials.getProvidingPlugin(Essentials.class);
    }
}
