// Stand-in for Paper's entity scheduler: a player's tasks on the main thread; none once the player has left.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class EntityScheduler {
    private final Player player;

    public EntityScheduler(Player player) { this.player = player; }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) { return runDelayed(plugin, task, retired, 0); }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        if (player.isOnline()) return ScheduledTask.schedule(plugin, task, false, delayTicks * 50, -1);
        if (retired != null) retired.run();
        return null;
    }
}
