// Stand-in for Bukkit's boss bar: prints what each player sees of it.
package org.bukkit.boss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import stubs.ServerRunner;

public final class BossBar {
    private final String title;
    private final BarColor color;
    private final List<Player> players = new CopyOnWriteArrayList<>();

    public BossBar(String title, BarColor color) { this.title = title; this.color = color; }

    public void addPlayer(Player player) {
        // A player added twice is kept twice here, where Bukkit's bar holds each player once.
        players.add(player);
        ServerRunner.print("[" + player.getName() + "] boss bar " + color + ": " + title);
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) ServerRunner.print("[" + player.getName() + "] boss bar removed: " + title);
    }

    public void removeAll() { players.forEach(this::removePlayer); }
}
