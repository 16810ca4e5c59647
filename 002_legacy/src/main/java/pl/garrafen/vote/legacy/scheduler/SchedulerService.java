/*
 * Wraps the Bukkit scheduler for one plugin and ignores new work once shutdown has set its flag.
 * runSync runs the task inline on the main server thread and queues it from any other thread.
 * Async and repeating tasks always go to the scheduler, and each returned task id is kept in a
 * synchronized list.
 */
package pl.garrafen.vote.legacy.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class SchedulerService {
    private final Plugin plugin;
    private final List<Integer> taskIds = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Volatile so that the flag set by shutdown is seen by callers on other threads.
     */
    private volatile boolean shuttingDown;

    public SchedulerService(Plugin plugin) {
        this.plugin = plugin;
    }

    public void runSync(Runnable task) {
        if (shuttingDown) {
            return;
        }
        // On the main thread the task finishes before runSync returns rather than on a later tick.
        if (Bukkit.isPrimaryThread()) {
            task.run();
            return;
        }
        taskIds.add(Bukkit.getScheduler().runTask(plugin, task).getTaskId());
    }

    public void runAsync(Runnable task) {
        if (shuttingDown) {
            return;
        }
        taskIds.add(Bukkit.getScheduler().runTaskAsynchronously(plugin, task).getTaskId());
    }

    public void runSyncRepeating(Runnable task, long delayTicks, long periodTicks) {
        if (shuttingDown) {
            return;
        }
        taskIds.add(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks).getTaskId());
    }

    public void shutdown() {
        shuttingDown = true;
        // Cancels every task Bukkit holds for this plugin, including tasks not scheduled through
        // this class.
        Bukkit.getScheduler().cancelTasks(plugin);
        taskIds.clear();
    }
}
