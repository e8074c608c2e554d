/*
 * Colour helpers: translate turns & codes into section-sign codes (null gives an empty string),
 * deTranslate turns them back for storage, and log and sender send translated text to the console
 * or to one sender.
 */
package dev.elvano.kits.util;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class CC {

    public static final String CHAT_BAR = "&7&m----------------------------------------";

    private CC() {
    }

    public static String translate(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String deTranslate(String text) {
        return text == null ? null : text.replace('§', '&');
    }

    public static void log(String message) {
        sender(Bukkit.getConsoleSender(), message);
    }

    public static void sender(CommandSender sender, String message) {
        sender.sendMessage(translate(message));
    }
}
