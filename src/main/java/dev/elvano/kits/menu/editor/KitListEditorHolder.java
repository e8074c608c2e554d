/*
 * Marks the kit-list editor inventory and records which slot shows which kit. mapKit replaces an
 * earlier kit on the same slot, and getKitAt returns null for unmapped slots, which the click
 * handler ignores.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.kit.Kit;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

@Getter
public class KitListEditorHolder implements InventoryHolder {

    @Setter
    private Inventory inventory;
    private final Map<Integer, Kit> kitSlotMap = new HashMap<>();

    public KitListEditorHolder() {
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void mapKit(int slot, Kit kit) {
        kitSlotMap.put(slot, kit);
    }

    public Kit getKitAt(int slot) {
        return kitSlotMap.get(slot);
    }
}
