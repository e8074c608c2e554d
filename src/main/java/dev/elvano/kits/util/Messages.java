/*
 * Reads player-facing strings from the plugin's config, falling back to caller-supplied defaults,
 * substitutes placeholder pairs and passes the result through CC.translate. get prepends the
 * configured messages.prefix while getRaw does not. The send variants wrap these and send nothing
 * when the result is empty. getEditorTitle builds on getRaw to keep inventory titles within 32
 * characters.
 */
package dev.elvano.kits.util;

import dev.elvano.kits.Kits;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class Messages {

    private final Kits plugin;

    public Messages(Kits plugin) {
        this.plugin = plugin;
    }

    public String getRaw(String path, String def, String... placeholders) {
        FileConfiguration config = plugin.getConfig();
        // A path absent from the config yields def; the null check below keeps def as the fallback
        // should getString still return null.
        String message = config.getString(path, def);
        if (message == null) message = def;
        return CC.translate(applyPlaceholders(message, placeholders));
    }

    public String get(String path, String def, String... placeholders) {
        FileConfiguration config = plugin.getConfig();
        String prefix = config.getString("messages.prefix", "");
        String raw = config.getString(path, def);
        if (raw == null) raw = def;
        // An empty configured message returns an empty string without the prefix, so setting a
        // message to empty makes send skip it entirely.
        if (raw.isEmpty()) return "";
        
        String combined = (prefix != null && !prefix.isEmpty()) ? prefix + raw : raw;
        return CC.translate(applyPlaceholders(combined, placeholders));
    }

    public void send(CommandSender sender, String path, String def, String... placeholders) {
        String msg = get(path, def, placeholders);
        if (!msg.isEmpty()) sender.sendMessage(msg);
    }

    public void sendRaw(CommandSender sender, String path, String def, String... placeholders) {
        String msg = getRaw(path, def, placeholders);
        if (!msg.isEmpty()) sender.sendMessage(msg);
    }

    public List<String> getList(String path, List<String> def) {
        FileConfiguration config = plugin.getConfig();
        // The default is returned unless the path holds a list; a single string stored at the path
        // is not wrapped into one.
        if (config.isList(path)) {
            return config.getStringList(path);
        }
        return def;
    }

    public String getEditorTitle(String path, String def, String... placeholders) {
        String title = getRaw(path, def, placeholders);
        // Example: a 40-character title is cut to its first 32; if the 32nd character is '§', the
        // cut moves back to 31 so no colour sign is left without its code character.
        if (title.length() > 32) {
            title = title.substring(0, 32);
            if (title.endsWith("§")) {
                title = title.substring(0, 31);
            }
        }
        return title;
    }
    
    public String applyPlaceholders(String text, String... placeholders) {
        if (text == null || placeholders == null) return text;
        
        String result = text;
        // Arguments are read as key/value pairs; an odd trailing key is ignored and a null value
        // replaces its key with an empty string. Pairs apply in order, so ("{a}", "{b}", "{b}",
        // "5") turns "{a}" into "5".
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            String key = placeholders[i];
            String value = placeholders[i + 1] != null ? placeholders[i + 1] : "";
            result = result.replace(key, value);
        }
        return result;
    }
}
