package pl.garrafen.vote.legacy.api;

/**
 * One reward that the vote site holds for a player, as the pending-rewards call returns it.
 */
public final class PendingReward {
    private final String claimToken;
    private final String player;
    private final String rewardKey;

    public PendingReward(String claimToken, String player, String rewardKey) {
        this.claimToken = claimToken;
        this.player = player;
        this.rewardKey = rewardKey;
    }

    public String getClaimToken() { return claimToken; }

    public String getPlayer() { return player; }

    public String getRewardKey() { return rewardKey; }
}
