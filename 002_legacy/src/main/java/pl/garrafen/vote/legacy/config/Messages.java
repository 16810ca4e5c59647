package pl.garrafen.vote.legacy.config;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texts from messages.yml, with & colour codes translated.
 */
public final class Messages {
    private final YamlConfiguration yaml;

    public Messages(File file) {
        this.yaml = YamlConfiguration.loadConfiguration(file);
    }

    /** A missing key gives the key itself, so a gap in messages.yml is visible. */
    public String text(String key) {
        return ChatColor.translateAlternateColorCodes('&', yaml.getString(key, key));
    }
}
