// Stand-in for Paper's async scheduler: delays and periods in real time units.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * A final class in this stub; Paper's AsyncScheduler is an interface.
 */
public final class AsyncScheduler {
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return ScheduledTask.schedule(plugin, task, true, 0, -1); }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        return ScheduledTask.schedule(plugin, task, true, unit.toMillis(initialDelay), unit.toMillis(period));
    }
}
