/* Stand-in for the Bukkit API: a FileConfiguration read and written with SnakeYAML (block style,
   indent 2); not the real server. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(4096);
        dump.setAllowUnicode(true);
        LoaderOptions load = new LoaderOptions();
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        // No header is written here, while Bukkit puts the header from its options above the dump.
        Map<String, Object> plain = plainMap(getValues(false));
        return plain.isEmpty() ? "" : yaml().dump(plain);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        for (String key : getKeys(false)) set(key, null);
        if (loaded == null) return;
        if (!(loaded instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        for (Map.Entry<?, ?> e : ((Map<?, ?>) loaded).entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map) createSection(key, (Map<?, ?>) e.getValue());
            else set(key, e.getValue());
        }
    }

    /** A missing file gives an empty config; a broken one also, after printing why. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // Only the message text is printed here. Bukkit logs this failure at SEVERE through
            // its logger, together with the exception.
            String line = "[Server] Cannot load " + file + ": " + e.getMessage();
            if (Bukkit.getServer() != null) Bukkit.getServer().print(line);
            else System.err.println(line);
        }
        return config;
    }

    // Sections and maps become LinkedHashMaps, lists ArrayLists, enums their names, other odd values text.
    private static Map<String, Object> plainMap(Map<?, ?> values) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : values.entrySet()) out.put(String.valueOf(e.getKey()), plain(e.getValue()));
        return out;
    }

    private static Object plain(Object v) {
        if (v instanceof ConfigurationSection) return plainMap(((ConfigurationSection) v).getValues(false));
        if (v instanceof Map) return plainMap((Map<?, ?>) v);
        if (v instanceof Iterable) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (Iterable<?>) v) list.add(plain(o));
            return list;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        return v == null || v instanceof String || v instanceof Number || v instanceof Boolean ? v : String.valueOf(v);
    }
}
