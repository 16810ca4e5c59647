package pl.garrafen.vote.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class StandardScheduler implements PlatformScheduler {
    private final Plugin plugin;
    /**
     * Every task still queued is kept so that cancelAll can stop it. The copy-on-write list tolerates
     * adds from other threads.
     */
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();

    public StandardScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runAsync(Runnable task) {
        track(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }

    @Override
    public void runAsyncRepeating(Runnable task, long delaySeconds, long periodSeconds) {
        // Seconds become ticks at 20 per second.
        track(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delaySeconds * 20L, periodSeconds * 20L));
    }

    @Override
    public void runGlobal(Runnable task) {
        track(Bukkit.getScheduler().runTask(plugin, task));
    }

    @Override
    public void runForPlayer(Player player, Runnable task) {
        // Without regions, player tasks run on the main thread and the player argument is ignored.
        runGlobal(task);
    }

    @Override
    public void runForPlayerDelayed(Player player, Runnable task, long delaySeconds) {
        track(Bukkit.getScheduler().runTaskLater(plugin, task, delaySeconds * 20L));
    }

    @Override
    public void cancelAll() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }

    private void track(BukkitTask task) {
        // Finished one-shot tasks are dropped, so the list does not grow.
        tasks.removeIf(old -> !Bukkit.getScheduler().isQueued(old.getTaskId()));
        tasks.add(task);
    }
}
