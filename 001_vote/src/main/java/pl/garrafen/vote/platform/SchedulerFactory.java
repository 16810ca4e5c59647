/*
 * Chooses a scheduler at startup by probing for a region-threaded server class, returning
 * FoliaScheduler when it loads and StandardScheduler otherwise, and logs which one was picked.
 */
package pl.garrafen.vote.platform;

import org.bukkit.plugin.Plugin;

public final class SchedulerFactory {
    private SchedulerFactory() {
    }

    public static PlatformScheduler create(Plugin plugin) {
        try {
            // Only the class's presence is tested; a ClassNotFoundException selects the fallback.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            plugin.getLogger().info("Wykryto Folię — używam schedulerów regionalnych.");
            return new FoliaScheduler(plugin);
        } catch (ClassNotFoundException ignored) {
            plugin.getLogger().info("Używam standardowego schedulera Bukkit/Paper.");
            return new StandardScheduler(plugin);
        }
    }
}
