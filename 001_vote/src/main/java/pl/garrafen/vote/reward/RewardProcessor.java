/*
 * Polls the remote API for pending rewards and issues each one by dispatching its configured
 * console commands on a server thread, then reports a claim or failure back. start schedules poll
 * at the configured interval after a 5-second delay, and each poll sends a heartbeat before
 * fetching the list. A polling flag stops overlapping polls, and the inFlight set of claim tokens
 * keeps a reward from being issued twice before its earlier attempt has been reported. Chat,
 * action bar and boss bar notices go to the player when online and enabled.
 */
package pl.garrafen.vote.reward;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

import pl.garrafen.vote.GarraFenVotePlugin;
import pl.garrafen.vote.api.PendingReward;
import pl.garrafen.vote.config.PluginConfig;
import pl.garrafen.vote.http.GarraFenApiClient;
import pl.garrafen.vote.platform.PlatformScheduler;

public final class RewardProcessor {
    private final GarraFenVotePlugin plugin;
    private final GarraFenApiClient api;
    private final PlatformScheduler scheduler;
    /**
     * True while a heartbeat-and-fetch chain is running; cleared when that chain completes, with
     * or without error.
     */
    private final AtomicBoolean polling = new AtomicBoolean();
    /**
     * Claim tokens being issued; each leaves the set after its claim or fail call completes, or at
     * once when the player must be online and is not.
     */
    private final Set<String> inFlight = ConcurrentHashMap.newKeySet();
    /**
     * Size of the latest fetched list, including rewards later skipped as in flight or offline;
     * volatile because the completion thread writes it.
     */
    private volatile int lastPendingCount;

    public RewardProcessor(GarraFenVotePlugin plugin, GarraFenApiClient api, PlatformScheduler scheduler) {
        this.plugin = plugin;
        this.api = api;
        this.scheduler = scheduler;
    }

    public void start() {
        // Both values are seconds, so the first poll runs 5 seconds after start.
        scheduler.runAsyncRepeating(this::poll, 5L, plugin.configModel().checkIntervalSeconds());
    }

    public void poll() {
        // A poll arriving while one is still running returns at once rather than waiting.
        if (!polling.compareAndSet(false, true)) {
            return;
        }
        // The reward list is requested only after the heartbeat succeeds; a heartbeat failure
        // skips the fetch and lands in the error branch.
        api.heartbeat(plugin.getDescription().getVersion(), Bukkit.getVersion(), Bukkit.getOnlinePlayers().size())
                .thenCompose(ignored -> api.pendingRewards())
                .whenComplete((rewards, error) -> {
                    // The flag is cleared before processing, so issuing rewards never blocks the
                    // next scheduled poll.
                    polling.set(false);
                    if (error != null) {
                        plugin.getLogger().warning("Błąd pobierania nagród: " + error.getMessage());
                        return;
                    }
                    lastPendingCount = rewards.size();
                    for (PendingReward reward : rewards) {
                        process(reward);
                    }
                });
    }

    public int lastPendingCount() {
        return lastPendingCount;
    }

    private void process(PendingReward reward) {
        // add returns false for a token already present, so a reward returned again by a later
        // poll is skipped until its first attempt finishes.
        if (!inFlight.add(reward.claimToken())) {
            return;
        }
        Player player = Bukkit.getPlayerExact(reward.player());
        PluginConfig config = plugin.configModel();
        // The reward is neither claimed nor failed here; freeing the token lets a later poll retry
        // it.
        if (config.requirePlayerOnline() && (player == null || !player.isOnline())) {
            inFlight.remove(reward.claimToken());
            return;
        }
        // Commands are looked up when the task runs, not when it is queued.
        Runnable issue = () -> {
            try {
                List<String> commands = plugin.rewardCatalog().commandsFor(reward);
                // Having no commands is reported as a failure instead of a claim.
                if (commands.isEmpty()) {
                    api.fail(reward.claimToken(), "No commands for reward key " + reward.rewardKey())
                            .whenComplete((ok, err) -> inFlight.remove(reward.claimToken()));
                    return;
                }
                for (String command : commands) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                }
                // The player is checked again because they may have logged out between queueing
                // and running.
                if (player != null && player.isOnline()) {
                    notifyPlayer(player);
                }
                // The claim is sent only after every command is dispatched; the token leaves
                // inFlight whether the call succeeds or not.
                api.claim(reward.claimToken())
                        .whenComplete((ok, err) -> inFlight.remove(reward.claimToken()));
            } catch (RuntimeException exception) {
                api.fail(reward.claimToken(), exception.getMessage())
                        .whenComplete((ok, err) -> inFlight.remove(reward.claimToken()));
            }
        };
        if (player != null && player.isOnline()) {
            scheduler.runForPlayer(player, issue);
        } else {
            scheduler.runGlobal(issue);
        }
    }

    private void notifyPlayer(Player player) {
        PluginConfig config = plugin.configModel();
        if (config.notifyChat()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[GłosujMC] Otrzymałeś nagrodę za oddany głos!"));
        }
        if (config.notifyActionbar()) {
            player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', "&aNagroda za głos została przyznana!"))
            );
        }
        if (config.notifyBossbar()) {
            BarColor color;
            try {
                // The configured name is upper-cased to match the enum constants; an unknown name
                // falls back to GREEN.
                color = BarColor.valueOf(config.bossbarColor().toUpperCase());
            } catch (IllegalArgumentException exception) {
                color = BarColor.GREEN;
            }
            BossBar bar = Bukkit.createBossBar(
                    ChatColor.translateAlternateColorCodes('&', config.bossbarText()),
                    color,
                    BarStyle.SOLID
            );
            bar.addPlayer(player);
            // Each notice creates its own bar, which is removed after bossbarSeconds.
            scheduler.runForPlayerDelayed(player, () -> {
                bar.removePlayer(player);
                bar.removeAll();
            }, config.bossbarSeconds());
        }
    }
}
