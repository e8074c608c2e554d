/* Stand-in for the Bukkit API: a player's 36 slots plus 4 armor slots, not the real server. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    private final ItemStack[] armor = new ItemStack[4]; // 0 boots, 1 leggings, 2 chestplate, 3 helmet
    private int heldSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 36, "Inventory");
    }

    /** Indexes 36-39 reach the armor slots (boots first). */
    @Override
    public ItemStack getItem(int index) {
        return index >= 36 ? armor[index - 36] : super.getItem(index);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        if (index < 36) {
            super.setItem(index, item);
        } else {
            armor[index - 36] = item == null || item.getType() == Material.AIR ? null : item.clone();
        }
    }

    /** A new array of 4, boots first. */
    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, items != null && i < items.length ? items[i] : null);
        }
    }

    /** Empties the 36 slots and the armor. */
    @Override
    public void clear() {
        super.clear();
        setArmorContents(null);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldSlot = slot;
    }

    public ItemStack getItemInHand() {
        return getItem(heldSlot);
    }
}
