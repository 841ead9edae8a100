// Stand-in for the Essentials plug-in (no registry serves it): its list of vanished players.
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
    private final List<String> vanished = new ArrayList<String>();

    /** The names of the vanished players. */
    public List<String> getVanishedPlayers() {
        return vanished;
    }
}
