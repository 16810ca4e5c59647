// Stand-in for Bukkit's file configuration: dotted paths over nested maps.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    final Map<String, Object> root = new LinkedHashMap<>();

    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        return value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : String.valueOf(value);
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<String> getStringList(String path) {
        Object value = get(path);
        List<String> list = new ArrayList<>();
        // Items of any type, maps and nulls too, become text, where Bukkit keeps only strings and
        // primitive wrappers.
        for (Object item : value instanceof List ? (List<?>) value : Collections.emptyList()) list.add(String.valueOf(item));
        return list;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = root;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(map.get(parts[i]) instanceof Map)) map.put(parts[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(parts[i]);
        }
        // A null value is stored here, where Bukkit's set removes the key instead.
        map.put(parts[parts.length - 1], value);
    }
}
