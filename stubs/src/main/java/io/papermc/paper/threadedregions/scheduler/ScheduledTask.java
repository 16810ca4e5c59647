// Stand-in for Paper's scheduled task, on the stand-in Bukkit scheduler.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class ScheduledTask {
    public enum CancelledState { CANCELLED_BY_CALLER }

    public enum ExecutionState { IDLE, FINISHED }

    private volatile BukkitTask task;

    static ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> action, boolean isAsync, long delayMillis, long periodMillis) {
        ScheduledTask scheduled = new ScheduledTask();
        scheduled.task = Bukkit.getScheduler().schedule(plugin, () -> action.accept(scheduled), isAsync, delayMillis, periodMillis);
        return scheduled;
    }

    public CancelledState cancel() {
        task.cancel();
        return CancelledState.CANCELLED_BY_CALLER;
    }

    /**
     * A running task reads IDLE and a cancelled one FINISHED, where Paper reports RUNNING and
     * CANCELLED.
     */
    public ExecutionState getExecutionState() { return Bukkit.getScheduler().isQueued(task.getTaskId()) ? ExecutionState.IDLE : ExecutionState.FINISHED; }
}
