package pl.garrafen.vote.api;

/**
 * One reward that the vote site holds for a player, as the pending-rewards call returns it.
 */
public record PendingReward(String claimToken, String player, String rewardKey) {
}
