/*
 * Keeps track of which Menu each Player has open, in a concurrent map keyed by player, and offers
 * the last-constructed handler through a static accessor. The handler must be constructed with the
 * plugin first: that registers the MenuListener bound to it, and until then getInstance returns
 * null.
 */
package dev.elvano.libs.menu;

import dev.elvano.libs.menu.listener.MenuListener;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MenuHandler {

    private static MenuHandler instance;
    private final Map<Player, Menu> menus = new ConcurrentHashMap<>();

    public MenuHandler(JavaPlugin plugin) {
        // Constructing another handler replaces the static instance.
        instance = this;
        plugin.getServer().getPluginManager().registerEvents(new MenuListener(this), plugin);
    }

    public void register(Player player, Menu menu) {
        // Each player holds at most one menu, so registering again replaces the previous one.
        menus.put(player, menu);
    }

    public void unregister(Player player) {
        menus.remove(player);
    }

    public Optional<Menu> findMenu(Player player) {
        return Optional.ofNullable(menus.get(player));
    }

    public static MenuHandler getInstance() {
        return instance;
    }

}
