// Stand-in for the Bukkit server facade: the stand-in server's players, plug-ins and schedulers.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import stubs.ServerRunner;

public final class Bukkit {
    /** Online players by name; the host adds and removes them. */
    public static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();
    private static final BukkitScheduler SCHEDULER = new BukkitScheduler();
    private static final PluginManager PLUGIN_MANAGER = new PluginManager();

    private Bukkit() { }

    public static BukkitScheduler getScheduler() { return SCHEDULER; }

    public static GlobalRegionScheduler getGlobalRegionScheduler() { return new GlobalRegionScheduler(); }

    public static AsyncScheduler getAsyncScheduler() { return new AsyncScheduler(); }

    public static PluginManager getPluginManager() { return PLUGIN_MANAGER; }

    public static boolean isPrimaryThread() { return SCHEDULER.isMainThread(); }

    public static String getVersion() { return "stand-in (MC: 1.21)"; }

    public static Collection<Player> getOnlinePlayers() { return PLAYERS.values(); }

    /**
     * Case-sensitive here, where Bukkit's lookup ignores case.
     */
    public static Player getPlayerExact(String name) { return PLAYERS.get(name); }

    public static CommandSender getConsoleSender() { return ServerRunner::print; }

    /**
     * The style is ignored here.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title, color); }

    /** A plug-in's command goes to the plug-in, and its exception comes out here. */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : PLUGIN_MANAGER.getPlugins()) {
            if (plugin.getDescription().getCommands().containsKey(words[0])) {
                // The plug-in's exception leaves unwrapped, where Bukkit wraps it in a
                // CommandException.
                return plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        // An unclaimed line gives true, where Bukkit reports an unknown command and returns false.
        ServerRunner.print("server ran: " + line);
        return true;
    }
}
