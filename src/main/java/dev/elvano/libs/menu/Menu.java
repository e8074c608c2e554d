/*
 * Base of a button menu shown to one player. The menu is the holder of its own inventory, so a
 * listener can tell it from any other. updateMenu runs tick, lays the buttons into the inventory
 * (created once, or again when the size changes), opens it for the player and registers the menu
 * with MenuHandler, which MenuListener then consults on clicks and closes. Subclasses rebuild
 * their buttons in tick.
 */
package dev.elvano.libs.menu;

import dev.elvano.libs.menu.buttons.Button;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public abstract class Menu implements InventoryHolder {

    private final Player player;
    private final String title;
    private final int size;
    private Inventory inventory;
    /**
     * Indexed by slot; null entries are empty slots.
     */
    protected Button[] buttons;

    public Menu(Player player, String title, int size, Button[] buttons) {
        this.player = player;
        this.title = title;
        this.size = size;
        this.buttons = buttons;
    }

    public void updateMenu() {
        updateMenu(buttons);
    }

    public void updateMenu(Button[] buttons) {
        this.buttons = buttons;
        tick();

        if (inventory == null || inventory.getSize() != size) {
            inventory = Bukkit.createInventory(getHolder(), size, title);
        } else {
            inventory.clear();
        }
        for (int i = 0; this.buttons != null && i < size && i < this.buttons.length; i++) {
            inventory.setItem(i, this.buttons[i] != null ? this.buttons[i].toItemStack() : null);
        }

        player.openInventory(inventory);
        registerMenu();
    }

    /**
     * Rebuilds the buttons before each render; the base menu shows them as they are.
     */
    public void tick() {
    }

    public void registerMenu() {
        MenuHandler.getInstance().register(player, this);
    }

    public Button[] getButtons() {
        return buttons;
    }

    public Player getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public InventoryHolder getHolder() {
        return this;
    }
}
