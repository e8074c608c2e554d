/*
 * Serves the menus that MenuHandler tracks. A click in the top inventory of the menu registered
 * for the clicking player is cancelled, so the items stay in place, and runs the click action of
 * the Button at that raw slot, if any; clicks in the player's own inventory pass untouched. When
 * the menu's inventory closes, the player's menu is unregistered.
 */
package dev.elvano.libs.menu.listener;

import dev.elvano.libs.menu.Menu;
import dev.elvano.libs.menu.MenuHandler;
import dev.elvano.libs.menu.buttons.Button;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class MenuListener implements Listener {

    private final MenuHandler menuHandler;

    public MenuListener(MenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Menu menu = menuHandler.findMenu((Player) event.getWhoClicked()).orElse(null);
        // Only the open top inventory of the player's own menu is served.
        if (menu == null || menu.getInventory() == null || event.getView().getTopInventory() != menu.getInventory()) return;

        int slot = event.getRawSlot();
        if (slot < 0 || slot >= menu.getInventory().getSize()) return;

        event.setCancelled(true);
        Button[] buttons = menu.getButtons();
        if (buttons != null && slot < buttons.length && buttons[slot] != null && buttons[slot].getClickAction() != null) {
            buttons[slot].getClickAction().accept(event);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        // A close of another inventory leaves the registered menu alone.
        menuHandler.findMenu(player)
                .filter(menu -> menu.getInventory() == event.getInventory())
                .ifPresent(menu -> menuHandler.unregister(player));
    }
}
