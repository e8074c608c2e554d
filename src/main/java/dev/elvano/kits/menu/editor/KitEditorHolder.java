/*
 * Ties the main editor inventory to the kit it edits. The kit is fixed at construction; the
 * inventory is attached afterward through setInventory, so getInventory returns null until it is
 * set.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.kit.Kit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Custom InventoryHolder to distinguish and bind the Editor menu with its current active Kit.
 */
public class KitEditorHolder implements InventoryHolder {

    private final Kit kit;
    private Inventory inventory;

    public KitEditorHolder(Kit kit) {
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
