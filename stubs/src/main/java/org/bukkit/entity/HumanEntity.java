/* Stand-in for the Bukkit API: a human with an inventory, a cursor and an open view; not the real server. */
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends CommandSender implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory crafting = new Inventory(this, 5, "Crafting");
    private ItemStack cursor;
    private InventoryView openView; // null while nothing is open

    protected HumanEntity(Server server, String name) {
        super(server);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public boolean isOp() {
        return false;
    }

    /** The open view; with nothing open, a view of the player's own crafting grid. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(crafting, this);
    }

    /** True while some inventory other than the player's own is open. */
    public boolean hasInventoryOpen() {
        return openView != null;
    }

    /** Closes what is open first (firing its InventoryCloseEvent), then opens this one. */
    public InventoryView openInventory(Inventory inventory) {
        if (inventory == null) throw new IllegalArgumentException("inventory cannot be null");
        closeInventory();
        openView = new InventoryView(inventory, this);
        getServer().print("[" + name + "] (opens '" + ChatColor.stripColor(inventory.getTitle()) + "')");
        return openView;
    }

    /** Fires InventoryCloseEvent for the open view, then puts the cursor in the first empty slot. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        getServer().print("[" + name + "] (closes '" + ChatColor.stripColor(view.getTitle()) + "')");
        getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (cursor == null) return;
        int slot = inventory.firstEmpty();
        if (slot < 0) getServer().print("[" + name + "] (drops " + cursor + ")");
        else inventory.setItem(slot, cursor);
        cursor = null;
    }
}
