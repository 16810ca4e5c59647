// Stand-in for Bukkit's scheduler: sync tasks on one main thread, 50 ms a tick, async tasks on others.
package org.bukkit.scheduler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final Set<BukkitTask> tasks = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4);
    private volatile Thread mainThread;

    public BukkitScheduler() { main.execute(() -> mainThread = Thread.currentThread()); }

    public boolean isMainThread() { return Thread.currentThread() == mainThread; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, -1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, false, delay * 50, -1); }

    /**
     * A period of 0 repeats every 1 ms here, not every tick as in Bukkit.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, false, delay * 50, period * 50); }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, -1); }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay * 50, period * 50); }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) if (task.plugin == plugin) task.cancel();
    }

    public boolean isQueued(int taskId) { return tasks.stream().anyMatch(task -> task.getTaskId() == taskId); }

    void forget(BukkitTask task) { tasks.remove(task); }

    /** A negative period runs the task once; a repeating task goes on after an exception. */
    public BukkitTask schedule(Plugin plugin, Runnable runnable, boolean isAsync, long delayMillis, long periodMillis) {
        // A null plug-in is accepted here, where Bukkit rejects it.
        BukkitTask task = new BukkitTask(plugin);
        Runnable guarded = () -> {
            try {
                runnable.run();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            } finally {
                if (periodMillis < 0) tasks.remove(task);
            }
        };
        ScheduledExecutorService executor = isAsync ? async : main;
        tasks.add(task);
        task.future = periodMillis < 0
            ? executor.schedule(guarded, delayMillis, TimeUnit.MILLISECONDS)
            : executor.scheduleAtFixedRate(guarded, delayMillis, Math.max(1, periodMillis), TimeUnit.MILLISECONDS);
        return task;
    }
}
