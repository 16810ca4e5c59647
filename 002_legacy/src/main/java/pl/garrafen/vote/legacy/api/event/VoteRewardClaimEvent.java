package pl.garrafen.vote.legacy.api.event;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import pl.garrafen.vote.legacy.api.PendingReward;

/**
 * Called on the main thread before a reward's commands run. Listeners may cancel it, which leaves
 * the reward for a later poll, or change the list that getCommands() returns.
 */
public final class VoteRewardClaimEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final PendingReward reward;
    private final List<String> commands;
    private boolean cancelled;

    public VoteRewardClaimEvent(PendingReward reward, List<String> commands) {
        this.reward = reward;
        this.commands = new ArrayList<String>(commands);
    }

    public PendingReward getReward() { return reward; }

    public List<String> getCommands() { return commands; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
