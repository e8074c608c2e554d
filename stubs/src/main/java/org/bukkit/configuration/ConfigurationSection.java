/* Stand-in for the Bukkit API: an in-memory tree of values under dotted paths, not the real server.
   Keys keep insertion order. A Map set directly stays a Map here; maps loaded from YAML are sections. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();
    private final ConfigurationSection parent;
    private final String name;

    /** A root section. */
    public ConfigurationSection() {
        this.parent = null;
        this.name = "";
    }

    protected ConfigurationSection(ConfigurationSection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The full path from the root, "" for the root. */
    public String getCurrentPath() {
        if (parent == null) return "";
        String up = parent.getCurrentPath();
        return up.isEmpty() ? name : up + "." + name;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) e.getValue()).getKeys(true)) keys.add(e.getKey() + "." + sub);
            }
        }
        return keys;
    }

    /** Nested sections stay ConfigurationSection objects; deep also adds their values under dotted keys. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            values.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (Map.Entry<String, Object> sub : ((ConfigurationSection) e.getValue()).getValues(true).entrySet()) {
                    values.put(e.getKey() + "." + sub.getKey(), sub.getValue());
                }
            }
        }
        return values;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public Object get(String path) {
        // A missing path gives null here, while Bukkit's get(path) first falls back to the root
        // configuration's defaults.
        return get(path, null);
    }

    public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) return def;
        return ((ConfigurationSection) child).get(path.substring(dot + 1), def);
    }

    /** Creates the sections on the way; null removes the key. A section value is copied in. */
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) return;
                child = createSection(key);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof ConfigurationSection) {
            createSection(path, ((ConfigurationSection) value).getValues(false));
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            ConfigurationSection up = getConfigurationSection(path.substring(0, dot));
            if (up == null) up = createSection(path.substring(0, dot));
            return up.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(this, path);
        map.put(path, section);
        return section;
    }

    /** Nested maps become sections. */
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map) {
                section.createSection(key, (Map<?, ?>) e.getValue());
            } else {
                section.set(key, e.getValue());
            }
        }
        return section;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /** Strings, numbers, booleans and chars come back as text; anything else gives def. */
    public String getString(String path, String def) {
        // Only strings, numbers, booleans and chars become text here, so a list or a section gives
        // def. Bukkit instead returns toString of any value that is not null.
        Object v = get(path);
        if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
            return v.toString();
        }
        return def;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Number n = number(get(path));
        return n == null ? def : n.intValue();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public List<?> getList(String path) {
        return getList(path, null);
    }

    public List<?> getList(String path, List<?> def) {
        Object v = get(path);
        return v instanceof List ? (List<?>) v : def;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    /** Empty when absent; strings, numbers, booleans and chars become strings, other entries are skipped. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<String>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                out.add(o.toString());
            }
        }
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    private static Number number(Object v) {
        if (v instanceof Number) return (Number) v;
        // A numeric string counts here too, so "5.7" gives 5 through getInt. Bukkit's getInt
        // returns def for any value that is not a Number.
        if (v instanceof String) {
            try {
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', keys=" + map.keySet() + "]";
    }
}
