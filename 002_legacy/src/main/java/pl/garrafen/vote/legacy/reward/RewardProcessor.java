/*
 * Polls the remote API for pending vote rewards on the server main thread and runs each reward's
 * console commands, using ClaimJournal to survive a crash between running commands and confirming
 * the claim. poll sends a heartbeat, fetches pending rewards and hands each one to process.
 * process checks the journal, the online requirement, RewardCatalog and a cancellable
 * VoteRewardClaimEvent. Before any command runs, the token is marked EXECUTING off the main
 * thread. executeMarked then dispatches the commands, marks EXECUTED and asks the API to claim,
 * removing the journal entry once the claim succeeds. The inFlight set stops a token being handled
 * twice while asynchronous steps are pending.
 */
package pl.garrafen.vote.legacy.reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import pl.garrafen.vote.legacy.GarraFenLegacyPlugin;
import pl.garrafen.vote.legacy.api.PendingReward;
import pl.garrafen.vote.legacy.api.event.VoteRewardClaimEvent;
import pl.garrafen.vote.legacy.config.LegacyConfig;
import pl.garrafen.vote.legacy.http.LegacyApiClient;
import pl.garrafen.vote.legacy.scheduler.SchedulerService;

public final class RewardProcessor {
    private final GarraFenLegacyPlugin plugin;
    private final LegacyApiClient api;
    private final SchedulerService scheduler;
    private final LegacyConfig config;
    private final RewardCatalog rewards;
    private final ClaimJournal journal;
    /**
     * True while a poll's network chain is running, so a timer tick cannot start an overlapping
     * poll.
     */
    private final AtomicBoolean polling = new AtomicBoolean(false);
    /**
     * Tokens currently being handled; the paths below remove the token again, often only after the
     * last async step completes.
     */
    private final Set<String> inFlight = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private volatile int lastPendingCount;

    public RewardProcessor(
        GarraFenLegacyPlugin plugin,
        LegacyApiClient api,
        SchedulerService scheduler,
        LegacyConfig config,
        RewardCatalog rewards,
        ClaimJournal journal
    ) {
        this.plugin = plugin;
        this.api = api;
        this.scheduler = scheduler;
        this.config = config;
        this.rewards = rewards;
        this.journal = journal;
    }

    /**
     * Polls repeat on the main thread; e.g. a 60-second check interval gives a period of 1200
     * ticks.
     */
    public void start() {
        // First run after 5 s; seconds become ticks at 20 per second.
        scheduler.runSyncRepeating(this::poll, 100L, config.getCheckIntervalSeconds() * 20L);
    }

    public void poll() {
        // Calls from other threads are re-queued onto the main thread, since the Bukkit calls
        // below need it.
        if (!Bukkit.isPrimaryThread()) {
            scheduler.runSync(this::poll);
            return;
        }
        // Returns without touching the flag when unconfigured; otherwise compareAndSet claims the
        // flag, and only the final callback releases it.
        if (!config.isConfigured() || !polling.compareAndSet(false, true)) return;

        String pluginVersion = plugin.getDescription().getVersion();
        String serverVersion = Bukkit.getVersion();
        int onlinePlayers = Bukkit.getOnlinePlayers().size();

        // handle turns a failed heartbeat into success, so the pending-reward fetch runs whatever
        // the heartbeat outcome; only fetch errors reach whenComplete.
        api.heartbeat(pluginVersion, serverVersion, onlinePlayers)
            .handle((ignored, error) -> Boolean.TRUE)
            .thenCompose(ignored -> api.pendingRewards())
            .whenComplete((pending, error) -> scheduler.runSync(() -> {
                // Released before processing, so the next tick may poll again while rewards are
                // still in flight; inFlight prevents repeats of the same token.
                polling.set(false);
                if (error != null) {
                    plugin.logWarning("Nie udalo sie pobrac nagrod: " + rootMessage(error));
                    return;
                }
                // A null list is treated as no rewards.
                List<PendingReward> safePending = pending == null ? Collections.<PendingReward>emptyList() : pending;
                this.lastPendingCount = safePending.size();
                for (PendingReward reward : safePending) process(reward);
            }));
    }

    public int getLastPendingCount() { return lastPendingCount; }

    public void stop() {
        polling.set(false);
        inFlight.clear();
    }

    private void process(PendingReward reward) {
        // add returns false when the token is already being handled, e.g. when a later poll
        // fetches it again before its claim finished.
        if (!valid(reward) || !inFlight.add(reward.getClaimToken())) return;

        ClaimJournal.State state = journal.getState(reward.getClaimToken());
        // A FAILED entry means commands threw earlier; the failure is reported again and the entry
        // is kept, so commands are never rerun automatically.
        if (state == ClaimJournal.State.FAILED) {
            api.fail(reward.getClaimToken(), "Local command execution failed; manual review required")
                .whenComplete((ok, error) -> inFlight.remove(reward.getClaimToken()));
            return;
        }
        // Commands may already have run before a crash or an unconfirmed claim, so only the claim
        // is retried.
        if (state == ClaimJournal.State.EXECUTING || state == ClaimJournal.State.EXECUTED) {
            claimOnly(reward);
            return;
        }

        // Offline players are skipped without reporting; the reward stays pending and is retried
        // on a later poll.
        if (config.isRequirePlayerOnline() && !isOnline(reward.getPlayer())) {
            inFlight.remove(reward.getClaimToken());
            return;
        }

        List<String> commands;
        try {
            // A malformed player, token or reward key throws here and is reported as a failure
            // with the exception's message.
            commands = rewards.commandsFor(reward);
        } catch (RuntimeException exception) {
            api.fail(reward.getClaimToken(), exception.getMessage())
                .whenComplete((ok, error) -> inFlight.remove(reward.getClaimToken()));
            return;
        }
        if (commands.isEmpty()) {
            api.fail(reward.getClaimToken(), "No local commands configured for reward key " + reward.getRewardKey())
                .whenComplete((ok, error) -> inFlight.remove(reward.getClaimToken()));
            return;
        }
        VoteRewardClaimEvent event = new VoteRewardClaimEvent(reward, commands);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event leaves the reward pending, so it comes back on the next poll.
        if (event.isCancelled()) {
            inFlight.remove(reward.getClaimToken());
            return;
        }

        List<String> approvedCommands;
        try {
            // Listeners may replace the command list, so it is checked again; unlike the catalog,
            // one bad entry fails the whole reward.
            approvedCommands = validateEventCommands(event.getCommands());
        } catch (IllegalArgumentException exception) {
            api.fail(reward.getClaimToken(), exception.getMessage())
                .whenComplete((ok, error) -> inFlight.remove(reward.getClaimToken()));
            return;
        }

        // Commands run only after the EXECUTING mark is written; if that write fails nothing runs
        // and the reward stays pending.
        api.runIo(() -> journal.markExecuting(reward.getClaimToken())).whenComplete((ignored, error) -> {
            if (error != null) {
                plugin.logWarning("Nie udalo sie zapisac dziennika claimu; nagroda nie zostala wykonana.");
                inFlight.remove(reward.getClaimToken());
                return;
            }
            scheduler.runSync(() -> executeMarked(reward, approvedCommands));
        });
    }

    private void executeMarked(PendingReward reward, List<String> commands) {
        // The player may leave during the journal write; removing the EXECUTING mark lets the next
        // poll treat the reward as fresh instead of claim-only.
        if (config.isRequirePlayerOnline() && !isOnline(reward.getPlayer())) {
            api.runIo(() -> journal.remove(reward.getClaimToken()))
                .whenComplete((ignored, error) -> inFlight.remove(reward.getClaimToken()));
            return;
        }
        try {
            // Commands run as the console in list order; if one throws, the ones before it have
            // already run.
            for (String command : commands) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            Player player = Bukkit.getPlayerExact(reward.getPlayer());
            if (player != null && player.isOnline()) player.sendMessage(plugin.messages().text("reward_received"));
        } catch (RuntimeException exception) {
            // The FAILED mark is written before the failure is reported, so a report that never
            // arrives still keeps the commands from rerunning.
            api.runIo(() -> journal.markFailed(reward.getClaimToken()))
                .thenCompose(ignored -> api.fail(reward.getClaimToken(),
                    "Local command failed: " + exception.getClass().getSimpleName()))
                .whenComplete((ignored, error) -> inFlight.remove(reward.getClaimToken()));
            return;
        }

        // If markExecuted fails, the claim is skipped and the entry stays EXECUTING, so the next
        // poll goes to claimOnly; the entry is removed only when the API returns true.
        api.runIo(() -> journal.markExecuted(reward.getClaimToken()))
            .thenCompose(ignored -> api.claim(reward.getClaimToken()))
            .whenComplete((claimed, error) -> {
                if (error == null && Boolean.TRUE.equals(claimed)) {
                    api.runIo(() -> journal.remove(reward.getClaimToken()))
                        .whenComplete((ignored, removeError) -> inFlight.remove(reward.getClaimToken()));
                } else {
                    // An unconfirmed claim keeps the EXECUTED entry, so later polls retry through
                    // claimOnly.
                    inFlight.remove(reward.getClaimToken());
                }
            });
    }

    private void claimOnly(PendingReward reward) {
        api.claim(reward.getClaimToken()).whenComplete((claimed, error) -> {
            if (error == null && Boolean.TRUE.equals(claimed)) {
                api.runIo(() -> journal.remove(reward.getClaimToken()))
                    .whenComplete((ignored, removeError) -> inFlight.remove(reward.getClaimToken()));
            } else {
                inFlight.remove(reward.getClaimToken());
            }
        });
    }

    private static List<String> validateEventCommands(List<String> input) {
        // Example: a listener that empties the list or returns 33 commands fails the reward.
        if (input.isEmpty() || input.size() > 32) {
            throw new IllegalArgumentException("Reward event must contain 1-32 commands");
        }
        List<String> safe = new ArrayList<>();
        for (String raw : input) {
            String command = raw == null ? "" : raw.trim();
            if (command.startsWith("/")) command = command.substring(1);
            if (command.isEmpty() || command.length() > 512 || command.indexOf('\n') >= 0 || command.indexOf('\r') >= 0) {
                throw new IllegalArgumentException("Reward event supplied an invalid command");
            }
            safe.add(command);
        }
        return Collections.unmodifiableList(safe);
    }

    private static boolean valid(PendingReward reward) {
        // Uppercase is accepted in the reward key because RewardCatalog lowercases it later.
        return reward != null
            && reward.getPlayer().matches("[A-Za-z0-9_]{1,16}")
            && reward.getClaimToken().matches("[A-Za-z0-9_-]{8,80}")
            && reward.getRewardKey().matches("[A-Za-z0-9_-]{1,64}");
    }

    private static boolean isOnline(String playerName) {
        Player player = Bukkit.getPlayerExact(playerName);
        return player != null && player.isOnline();
    }

    /**
     * Reports the deepest cause, e.g. the exception inside a CompletionException wrapper; if it
     * has no message, the class's simple name is used.
     */
    private static String rootMessage(Throwable error) {
        Throwable current = error;
        while (current.getCause() != null) current = current.getCause();
        String message = current.getMessage();
        return message == null ? current.getClass().getSimpleName() : message;
    }
}
