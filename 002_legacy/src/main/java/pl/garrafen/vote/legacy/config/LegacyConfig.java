/*
 * Reads the API address, key, poll interval and online requirement from config.yml once. URL and
 * key are trimmed, so a value of only spaces counts as unset: isConfigured needs both non-empty,
 * and a url of '  ' gives false.
 */
package pl.garrafen.vote.legacy.config;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Settings read once from config.yml at start.
 */
public final class LegacyConfig {
    private final String apiUrl;
    private final String apiKey;
    private final long checkIntervalSeconds;
    private final boolean requirePlayerOnline;

    public LegacyConfig(FileConfiguration yaml) {
        this.apiUrl = yaml.getString("api.url", "").trim();
        this.apiKey = yaml.getString("api.key", "").trim();
        // Default 60 seconds; the int widens to long.
        this.checkIntervalSeconds = yaml.getInt("check-interval", 60);
        this.requirePlayerOnline = yaml.getBoolean("require-player-online", true);
    }

    public String getApiUrl() { return apiUrl; }

    public String getApiKey() { return apiKey; }

    public long getCheckIntervalSeconds() { return checkIntervalSeconds; }

    public boolean isConfigured() { return !apiUrl.isEmpty() && !apiKey.isEmpty(); }

    public boolean isRequirePlayerOnline() { return requirePlayerOnline; }
}
