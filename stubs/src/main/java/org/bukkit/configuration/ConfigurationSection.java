// Stand-in for the Bukkit API: a section of a configuration. Paths are dotted ("a.b.c") and walk nested
// sections; a value missing from a root with defaults is read from the defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    private ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    public void setDefaults(ConfigurationSection defaults) {
        root.defaults = defaults;
    }

    // region Reading

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = values.get(path);
            return value != null ? value : def;
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    private Object getDefault(String path) {
        ConfigurationSection defaultRoot = root.defaults;
        return defaultRoot == null ? null : defaultRoot.get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) {
        return (int) getDouble(path, number(getDefault(path)));
    }

    public int getInt(String path, int def) {
        return (int) getDouble(path, def);
    }

    public long getLong(String path) {
        return getLong(path, (long) number(getDefault(path)));
    }

    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, number(getDefault(path)));
    }

    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.doubleValue() : def;
    }

    private static double number(Object value) {
        return value instanceof Number n ? n.doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> list ? list : null);
    }

    public List<?> getList(String path, List<?> def) {
        Object value = get(path, def);
        return value instanceof List<?> list ? list : def;
    }

    /** The list's strings and primitive values as text; an empty list when there is none. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
                    result.add(value.toString());
                }
            }
        }
        return result;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        return value instanceof ConfigurationSection section ? section : null;
    }

    /** A copy of the keys; deep keys are dotted paths relative to this section. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    /** A copy of the values; deep, each nested section and each of its values appear under their paths. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                section.getValues(true).forEach((key, value) -> result.put(entry.getKey() + "." + key, value));
            }
        }
        return result;
    }

    // endregion

    // region Writing

    /** Sets a value, creating the sections on the way; null removes it. Maps and sections are stored as copies. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection child = getConfigurationSection(key);
            if (child == null) {
                if (value == null) {
                    return;
                }
                child = createSection(key);
            }
            child.set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            createSection(path, map);
        } else if (value instanceof ConfigurationSection section) {
            createSection(path, section.getValues(false));
        } else {
            values.put(path, value);
        }
    }

    /** Creates an empty section at the path, replacing what was there. */
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection child = getConfigurationSection(key);
            if (child == null) {
                child = createSection(key);
            }
            return child.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(root, this.path.isEmpty() ? path : this.path + "." + path);
        values.put(path, section);
        return section;
    }

    /** Creates a section at the path holding copies of the map's values (nested maps and sections included). */
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        map.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }

    // endregion

    /** The values as nested maps, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationSection{path=" + path + ", values=" + toMap() + "}";
    }
}
