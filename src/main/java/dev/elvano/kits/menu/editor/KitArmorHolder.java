/*
 * Ties an armor-editor inventory to the kit it edits. The kit is fixed at construction, but the
 * inventory is attached later through setInventory, so getInventory returns null until then.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.kit.Kit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Custom InventoryHolder to distinguish KitArmor menus.
 */
public class KitArmorHolder implements InventoryHolder {

    private final Kit kit;
    private Inventory inventory;

    public KitArmorHolder(Kit kit) {
        this.kit = kit;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Kit getKit() {
        return kit;
    }
}
