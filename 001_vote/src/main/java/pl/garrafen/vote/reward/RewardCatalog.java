/*
 * Turns a pending reward into the console commands to run for it, read once from rewards.yml in
 * the plugin's data folder, with the player's name filled in.
 */
package pl.garrafen.vote.reward;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.garrafen.vote.GarraFenVotePlugin;
import pl.garrafen.vote.api.PendingReward;

public final class RewardCatalog {
    private final YamlConfiguration yaml;

    private RewardCatalog(YamlConfiguration yaml) {
        this.yaml = yaml;
    }

    public static RewardCatalog load(GarraFenVotePlugin plugin) {
        File file = new File(plugin.getDataFolder(), "rewards.yml");
        // The file is parsed here and held, so later edits to rewards.yml are not seen by this
        // instance.
        return new RewardCatalog(YamlConfiguration.loadConfiguration(file));
    }

    public List<String> commandsFor(PendingReward reward) {
        List<String> commands = yaml.getStringList(reward.rewardKey() + ".commands");
        // A key with no commands falls back to default.commands, and the default key is not
        // retried; for example, a missing key vip yields the default list.
        if (commands.isEmpty() && !"default".equals(reward.rewardKey())) {
            commands = yaml.getStringList("default.commands");
        }
        if (commands.isEmpty()) {
            return Collections.emptyList();
        }
        String player = reward.player();
        // The name is checked only when there are commands to fill, since it is substituted into
        // console commands where a space would split one argument into several.
        if (!isValidPlayerName(player)) {
            throw new IllegalArgumentException("Invalid player name for reward key " + reward.rewardKey());
        }
        return commands.stream()
                .map(command -> command.replace("{player}", player))
                .collect(Collectors.toList());
    }

    private static boolean isValidPlayerName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Any whitespace, control or Unicode space character rejects the name; every other
            // character is allowed.
            if (Character.isWhitespace(c) || Character.isISOControl(c) || Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }
}
