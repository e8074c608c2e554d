/*
 * Builds and saves the item editor for one kit. open creates a 54-slot inventory owned by a
 * KitContentsHolder, copies clones of the kit's first 36 items into slots 0 to 35, and fills the
 * fifth row with panes. It also fills the sixth row with panes around four control items.
 * saveContents reads slots 0 to 35 back into a new 36-element array, sets it on the kit and writes
 * the kit to disk, so panes and controls never reach the kit.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Sub-menu for editing kit contents.
 * Contains slots 0-35 for kit items, a border row (slots 36-44),
 * and control buttons in the bottom row (slots 45-53).
 */
public class KitContentsMenu {

    public static final int SIZE = 54;
    /**
     * The inclusive range 36 to 44 is exactly the fifth row of nine slots.
     */
    public static final int BORDER_START = 36;
    public static final int BORDER_END = 44;

    // Control buttons in bottom row (45-53)
    public static final int SLOT_BACK = 45;
    public static final int SLOT_IMPORT = 48;
    public static final int SLOT_CLEAR = 50;
    public static final int SLOT_SAVE = 53;

    /**
     * Opens the Kit Contents Editor for a player.
     */
    public static void open(Player player, Kit kit, Kits plugin) {
        String title = plugin.getMessages().getEditorTitle("editor-menus.kit-contents-title",
                "&8Edit Contents: &b{kit}",
                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", player.getName());

        // The holder is created first so the inventory can reference it, then linked back.
        KitContentsHolder holder = new KitContentsHolder(kit);
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);

        // Load actual item contents from Kit (slots 0-35)
        ItemStack[] contents = kit.getContents();
        if (contents != null) {
            // Entries past index 35 are ignored, and null or air entries leave their slot empty.
            for (int i = 0; i < 36 && i < contents.length; i++) {
                if (contents[i] != null && contents[i].getType() != Material.AIR) {
                    inv.setItem(i, contents[i].clone());
                }
            }
        }

        // Populate border pane row (slots 36-44)
        ItemStack borderPane = new ItemBuilder(Material.STAINED_GLASS_PANE, 1, (short) 15).name("&7").build();
        for (int i = BORDER_START; i <= BORDER_END; i++) {
            inv.setItem(i, borderPane);
        }

        // Fill the rest of the bottom row with borders except control slots
        for (int i = 45; i < SIZE; i++) {
            if (i != SLOT_BACK && i != SLOT_IMPORT && i != SLOT_CLEAR && i != SLOT_SAVE) {
                inv.setItem(i, borderPane);
            }
        }

        // Add action items
        inv.setItem(SLOT_BACK, new ItemBuilder(Material.ARROW)
                .name("&c&l« Back to Kit Editor")
                .lore("&7Saves changes and returns to", "&7the main kit editor menu.")
                .build());

        inv.setItem(SLOT_IMPORT, new ItemBuilder(Material.HOPPER)
                .name("&e&lImport My Inventory")
                .lore("&7Click to overwrite slots 0-35", "&7with your current inventory items.")
                .build());

        inv.setItem(SLOT_CLEAR, new ItemBuilder(Material.LAVA_BUCKET)
                .name("&c&lClear All Items")
                .lore("&7Clears all 36 kit items.")
                .build());

        inv.setItem(SLOT_SAVE, new ItemBuilder(Material.EMERALD)
                .name("&a&lSave & Return")
                .lore("&7Click to save kit contents to file", "&7and return to the editor.")
                .build());

        player.openInventory(inv);
    }

    /**
     * Saves the kit contents from the inventory back to the kit object and its file.
     * Returns false if the write failed.
     */
    public static boolean saveContents(Inventory inv, Kit kit, Kits plugin) {
        // Only slots 0 to 35 are read, so panes and controls cannot be saved into the kit. The
        // array always has 36 entries even if the kit had fewer.
        ItemStack[] contents = new ItemStack[36];
        for (int i = 0; i < 36; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // Clones keep later edits in the open inventory from changing the stored kit.
                contents[i] = item.clone();
            } else {
                contents[i] = null;
            }
        }

        // The kit in memory changes before the disk write, so a failed save still leaves the new
        // contents in memory.
        kit.setContents(contents);

        // Persist to file; a failure is printed and reported to the caller.
        try {
            plugin.getKitManager().saveKit(kit);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
