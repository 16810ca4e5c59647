/*
 * Abstracts task scheduling so callers can run work async, globally, per player, repeating or
 * delayed, and cancel all.
 */
package pl.garrafen.vote.platform;

import org.bukkit.entity.Player;

public interface PlatformScheduler {
    void runAsync(Runnable task);

    void runAsyncRepeating(Runnable task, long delaySeconds, long periodSeconds);

    void runGlobal(Runnable task);

    void runForPlayer(Player player, Runnable task);

    void runForPlayerDelayed(Player player, Runnable task, long delaySeconds);

    void cancelAll();
}
