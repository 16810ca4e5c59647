/*
 * Starts the vote plugin on Bukkit: on enable it writes the bundled config.yml and rewards.yml
 * when absent, reads the settings and the reward catalog, picks a scheduler, builds the API client
 * from the configured URL and key, and starts the reward processor with them. Disabling cancels
 * the scheduler's tasks, and the status command reports the pending count from the processor's
 * last check.
 */
package pl.garrafen.vote;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import pl.garrafen.vote.config.PluginConfig;
import pl.garrafen.vote.http.GarraFenApiClient;
import pl.garrafen.vote.platform.PlatformScheduler;
import pl.garrafen.vote.platform.SchedulerFactory;
import pl.garrafen.vote.reward.RewardCatalog;
import pl.garrafen.vote.reward.RewardProcessor;

public final class GarraFenVotePlugin extends JavaPlugin {
    private PluginConfig config;
    private RewardCatalog rewardCatalog;
    private PlatformScheduler scheduler;
    private RewardProcessor processor;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Checked first, so an edited rewards.yml is kept without a warning.
        if (!new File(getDataFolder(), "rewards.yml").exists()) {
            saveResource("rewards.yml", false);
        }
        config = PluginConfig.from(getConfig());
        rewardCatalog = RewardCatalog.load(this);
        scheduler = SchedulerFactory.create(this);
        processor = new RewardProcessor(this, new GarraFenApiClient(config.apiUrl(), config.apiKey()), scheduler);
        processor.start();
    }

    @Override
    public void onDisable() {
        // The scheduler is null when onEnable failed before creating it.
        if (scheduler != null) {
            scheduler.cancelAll();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Anything but exactly one argument equal to status, in any case, returns false so Bukkit
        // shows the command's usage.
        if (args.length != 1 || !args[0].equalsIgnoreCase("status")) {
            return false;
        }
        sender.sendMessage("Oczekujące nagrody (ostatnie sprawdzenie): " + processor.lastPendingCount());
        return true;
    }

    public PluginConfig configModel() {
        return config;
    }

    public RewardCatalog rewardCatalog() {
        return rewardCatalog;
    }
}
