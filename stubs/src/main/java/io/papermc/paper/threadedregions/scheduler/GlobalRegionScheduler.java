// Stand-in for Paper's global region scheduler: the stand-in's main thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public final class GlobalRegionScheduler {
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return ScheduledTask.schedule(plugin, task, false, 0, -1); }
}
