/* Stand-in for the Bukkit API: whatever owns an inventory, not the real server. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
