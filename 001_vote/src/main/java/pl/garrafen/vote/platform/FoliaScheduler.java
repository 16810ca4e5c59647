/*
 * Runs plugin work on Folia's schedulers: asynchronous tasks on the async scheduler, global tasks
 * on the global region scheduler and player tasks on that player's own entity scheduler. Each
 * handle goes into a thread-safe list that cancelAll walks at disable; finished one-shot tasks are
 * pruned whenever a new one is tracked, while repeating ones stay until cancelled.
 */
package pl.garrafen.vote.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class FoliaScheduler implements PlatformScheduler {
    private final Plugin plugin;
    /** Every task still to run is kept so that cancelAll can stop it, as in StandardScheduler. */
    private final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();

    public FoliaScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runAsync(Runnable task) {
        track(Bukkit.getAsyncScheduler().runNow(plugin, scheduled -> task.run()));
    }

    @Override
    public void runAsyncRepeating(Runnable task, long delaySeconds, long periodSeconds) {
        // Delay and period stay in seconds through TimeUnit.SECONDS; delay 1 and period 1 first
        // run after one second.
        track(Bukkit.getAsyncScheduler().runAtFixedRate(plugin, scheduled -> task.run(), delaySeconds, periodSeconds, TimeUnit.SECONDS));
    }

    @Override
    public void runGlobal(Runnable task) {
        track(Bukkit.getGlobalRegionScheduler().run(plugin, scheduled -> task.run()));
    }

    @Override
    public void runForPlayer(Player player, Runnable task) {
        // With a null retired callback nothing runs if the player is removed before the task does.
        track(player.getScheduler().run(plugin, scheduled -> task.run(), null));
    }

    @Override
    public void runForPlayerDelayed(Player player, Runnable task, long delaySeconds) {
        // The entity scheduler counts in ticks, 20 per second.
        track(player.getScheduler().runDelayed(plugin, scheduled -> task.run(), null, delaySeconds * 20L));
    }

    @Override
    public void cancelAll() {
        tasks.forEach(ScheduledTask::cancel);
        tasks.clear();
    }

    private void track(ScheduledTask task) {
        // The entity scheduler gives null when the player has already left.
        if (task != null) {
            // Pruning keeps the list from growing with every finished one-shot task.
            tasks.removeIf(old -> old.getExecutionState() == ScheduledTask.ExecutionState.FINISHED);
            tasks.add(task);
        }
    }
}
