// Stand-in for Bukkit's plugin.yml description.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final YamlConfiguration yaml;

    public PluginDescriptionFile(YamlConfiguration yaml) { this.yaml = yaml; }

    /**
     * A missing name gives null, where Bukkit rejects a plugin.yml without one.
     */
    public String getName() { return yaml.getString("name", null); }

    public String getVersion() { return yaml.getString("version", null); }

    public Map<?, ?> getCommands() {
        Object commands = yaml.get("commands");
        return commands instanceof Map ? (Map<?, ?>) commands : Collections.emptyMap();
    }
}
