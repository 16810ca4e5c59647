/*
 * Copies config.yml values into an immutable record once; every key falls back to a default when
 * absent, such as a 60-second check interval and a GREEN boss bar shown for 5 seconds.
 */
package pl.garrafen.vote.config;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Settings read once from config.yml at start.
 */
public record PluginConfig(
        String apiUrl,
        String apiKey,
        long checkIntervalSeconds,
        boolean requirePlayerOnline,
        boolean notifyChat,
        boolean notifyActionbar,
        boolean notifyBossbar,
        String bossbarColor,
        String bossbarText,
        long bossbarSeconds
) {
    /**
     * getInt falls back to the default for a non-numeric value, and its int result widens into the
     * long fields; the boss-bar colour stays plain text here.
     */
    public static PluginConfig from(FileConfiguration yaml) {
        return new PluginConfig(
                yaml.getString("api.url", ""),
                yaml.getString("api.key", ""),
                yaml.getInt("check-interval", 60),
                yaml.getBoolean("require-player-online", true),
                yaml.getBoolean("notifications.chat", true),
                yaml.getBoolean("notifications.action-bar", true),
                yaml.getBoolean("notifications.boss-bar.enabled", true),
                yaml.getString("notifications.boss-bar.color", "GREEN"),
                yaml.getString("notifications.boss-bar.text", "&aDziękujemy za głos!"),
                yaml.getInt("notifications.boss-bar.seconds", 5)
        );
    }
}
