/*
 * Starts the legacy vote plugin: on enable it copies bundled rewards.yml and messages.yml when
 * absent, reads settings and messages, and wires a scheduler, an API client with its own I/O
 * thread, the reward catalog and a claim journal into a RewardProcessor that it then starts.
 * onDisable stops the processor, then the scheduler, then the client's thread. The one command
 * edits and reports on the reward catalog, answering with texts from messages.yml.
 */
package pl.garrafen.vote.legacy;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import pl.garrafen.vote.legacy.config.LegacyConfig;
import pl.garrafen.vote.legacy.config.Messages;
import pl.garrafen.vote.legacy.http.LegacyApiClient;
import pl.garrafen.vote.legacy.reward.ClaimJournal;
import pl.garrafen.vote.legacy.reward.RewardCatalog;
import pl.garrafen.vote.legacy.reward.RewardProcessor;
import pl.garrafen.vote.legacy.scheduler.SchedulerService;
import pl.garrafen.vote.legacy.util.RateLimitedLogger;

public final class GarraFenLegacyPlugin extends JavaPlugin {
    private Messages messages;
    private RateLimitedLogger warnings;
    private SchedulerService scheduler;
    private LegacyApiClient api;
    private RewardCatalog rewards;
    private RewardProcessor processor;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Checked first, so edited files are kept without a warning.
        for (String name : Arrays.asList("rewards.yml", "messages.yml")) {
            if (!new File(getDataFolder(), name).exists()) saveResource(name, false);
        }
        LegacyConfig config = new LegacyConfig(getConfig());
        messages = new Messages(new File(getDataFolder(), "messages.yml"));
        // The same warning at most once a minute.
        warnings = new RateLimitedLogger(getLogger(), 60_000L);
        scheduler = new SchedulerService(this);
        api = new LegacyApiClient(config.getApiUrl(), config.getApiKey());
        rewards = new RewardCatalog(new File(getDataFolder(), "rewards.yml"));
        ClaimJournal journal;
        // Scheduler and client already exist here, so when disablePlugin runs onDisable they can
        // be shut down; processor is still null, which onDisable checks.
        try {
            journal = new ClaimJournal(new File(getDataFolder(), "claims.journal"));
        } catch (IOException exception) {
            // Without the journal a crash could run a reward twice, so nothing is issued.
            getLogger().warning("Nie mozna odczytac dziennika claimow: " + exception.getMessage() + "; plugin wylaczony.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // Only a warning: the processor is still built and started.
        if (!config.isConfigured()) {
            getLogger().warning("Brak api.url lub api.key w config.yml; nagrody nie beda pobierane.");
        }
        processor = new RewardProcessor(this, api, scheduler, config, rewards, journal);
        processor.start();
    }

    @Override
    public void onDisable() {
        if (processor != null) processor.stop();
        scheduler.shutdown();
        api.shutdown();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // "add <key> <command...>": the command is the rest of the line.
        String[] words = String.join(" ", args).split(" ", 3);
        // Key is null when only the subcommand is given, and goes on to the catalog as it is.
        String key = words.length > 1 ? words[1] : null;
        try {
            // Locale.ROOT keeps the lower-casing the same whatever the server's locale.
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "status":
                    sender.sendMessage(messages.text("status") + processor.getLastPendingCount());
                    break;
                case "reload":
                    // Only the catalog is re-read; messages stay as loaded at enable.
                    rewards.reload();
                    sender.sendMessage(messages.text("reloaded"));
                    break;
                case "list":
                    sender.sendMessage(messages.text("list") + rewards.commands(key));
                    break;
                case "add":
                    // Add without a command passes an empty string to the catalog.
                    rewards.addCommand(key, words.length > 2 ? words[2] : "");
                    sender.sendMessage(messages.text("saved"));
                    break;
                case "clear":
                    rewards.clear(key);
                    sender.sendMessage(messages.text("saved"));
                    break;
                default:
                    sender.sendMessage(messages.text("usage"));
            }
        } catch (IOException | RuntimeException exception) {
            sender.sendMessage(messages.text("error") + exception.getMessage());
        }
        return true;
    }

    public void logWarning(String message) {
        warnings.warning(message, message);
    }

    public Messages messages() {
        return messages;
    }
}
