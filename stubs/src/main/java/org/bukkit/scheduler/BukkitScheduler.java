// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Queues tasks by tick; passTicks lets time go by and runs what falls due, in order. */
public class BukkitScheduler {
    private final List<Object[]> queue = new ArrayList<Object[]>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        queue.add(new Object[] {tick + Math.max(1, delay), plugin, task});
    }

    public void passTicks(long ticks) {
        for (long end = tick + ticks; tick < end;) {
            tick++;
            for (Object[] due : new ArrayList<Object[]>(queue)) {
                if ((Long) due[0] <= tick) {
                    queue.remove(due);
                    if (((JavaPlugin) due[1]).isEnabled()) {
                        try {
                            ((Runnable) due[2]).run();
                        } catch (RuntimeException e) {
                            Bukkit.getLogger().log(Level.WARNING, "A task of " + ((JavaPlugin) due[1]).getName() + " generated an exception", e);
                        }
                    }
                }
            }
        }
    }
}
