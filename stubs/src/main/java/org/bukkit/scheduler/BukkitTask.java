// Stand-in for Bukkit's task handle.
package org.bukkit.scheduler;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * A final class in this stub; Bukkit's BukkitTask is an interface.
 */
public final class BukkitTask {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    final Plugin plugin;
    volatile Future<?> future;

    BukkitTask(Plugin plugin) { this.plugin = plugin; }

    public int getTaskId() { return id; }

    public void cancel() {
        Bukkit.getScheduler().forget(this);
        future.cancel(false);
    }
}
