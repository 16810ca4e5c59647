/*
 * Holds reward commands in a YAML file, one list under '<key>.commands' per reward key, and turns
 * a pending reward into concrete console commands. commandsFor reads the key's list, falls back to
 * the 'default' list, and fills in the player, claim token and normalized key placeholders.
 * addCommand and clear edit a list and write the whole YAML through SafeFiles.atomicWrite. All
 * public methods synchronize on the instance, so reload cannot swap the config in the middle of a
 * read.
 */
package pl.garrafen.vote.legacy.reward;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.garrafen.vote.legacy.api.PendingReward;
import pl.garrafen.vote.legacy.util.SafeFiles;

/**
 * Local list of reward commands, keyed by reward key. The commands that run
 * come from this file, not from the pending reward itself.
 */
public final class RewardCatalog {
    private final File file;
    /**
     * Not final because reload replaces it; every access goes through a synchronized method.
     */
    private YamlConfiguration config;

    public RewardCatalog(File file) {
        this.file = file;
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized void reload() {
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized List<String> commandsFor(PendingReward reward) {
        String player = reward.getPlayer();
        String token = reward.getClaimToken();
        String key = normalizeKey(reward.getRewardKey());
        // Checked before substitution, so placeholders only ever insert letters, digits,
        // underscores and hyphens.
        if (!player.matches("[A-Za-z0-9_]{1,16}") || !token.matches("[A-Za-z0-9_-]{8,80}")) {
            throw new IllegalArgumentException("Reward contains an invalid player or claim token");
        }

        List<String> configured = config.getStringList(key + ".commands");
        // The fallback applies only when the key's own list is empty; e.g. key 'daily' with no
        // commands uses 'default.commands'.
        if (configured.isEmpty() && !"default".equals(key)) configured = config.getStringList("default.commands");

        List<String> commands = new ArrayList<>();
        for (String raw : configured) {
            // The 32 cap counts kept commands, so rows skipped below do not use up slots.
            if (commands.size() >= 32) break;
            String command = raw == null ? "" : raw.trim();
            if (command.startsWith("/")) command = command.substring(1);
            // Example: '/give {player} diamond 1' for player Steve becomes 'give Steve diamond 1';
            // the length and line-break checks run after substitution.
            command = command
                .replace("{player}", player)
                .replace("{claim}", token)
                .replace("{reward}", key);
            // Invalid rows are skipped silently here, whereas addCommand rejects them with an
            // exception.
            if (!command.isEmpty() && command.length() <= 512 && command.indexOf('\n') < 0 && command.indexOf('\r') < 0) {
                commands.add(command);
            }
        }
        return Collections.unmodifiableList(commands);
    }

    /**
     * Returns a copy of the stored list with no placeholder substitution and no default fallback.
     */
    public synchronized List<String> commands(String rawKey) {
        String key = normalizeKey(rawKey);
        return Collections.unmodifiableList(new ArrayList<>(config.getStringList(key + ".commands")));
    }

    public synchronized void addCommand(String rawKey, String rawCommand) throws IOException {
        String key = normalizeKey(rawKey);
        String command = rawCommand == null ? "" : rawCommand.trim();
        if (command.startsWith("/")) command = command.substring(1);
        if (command.isEmpty() || command.length() > 512 || command.indexOf('\n') >= 0 || command.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("Command must contain 1-512 characters on one line");
        }
        List<String> commands = new ArrayList<>(config.getStringList(key + ".commands"));
        // Same 32-command limit that commandsFor applies when reading.
        if (commands.size() >= 32) throw new IllegalStateException("A reward can contain at most 32 commands");
        commands.add(command);
        config.set(key + ".commands", commands);
        save();
    }

    public synchronized void clear(String rawKey) throws IOException {
        String key = normalizeKey(rawKey);
        // Stores an empty list rather than deleting the key, so commandsFor then falls back to
        // 'default'.
        config.set(key + ".commands", new ArrayList<String>());
        save();
    }

    private void save() throws IOException {
        SafeFiles.atomicWrite(file, config.saveToString());
    }

    private static String normalizeKey(String rawKey) {
        // Locale.ROOT keeps lowercasing independent of the server locale.
        String key = rawKey == null ? "" : rawKey.trim().toLowerCase(Locale.ROOT);
        // Example: '  Daily_Vote ' becomes 'daily_vote'; a null or blank key throws.
        if (!key.matches("[a-z0-9_-]{1,64}")) throw new IllegalArgumentException("Reward key must match [a-z0-9_-]{1,64}");
        return key;
    }
}
