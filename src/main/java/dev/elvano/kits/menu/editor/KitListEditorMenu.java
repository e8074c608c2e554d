/*
 * Builds and shows a 36-slot chest inventory listing kits for editing. A pane border fills the
 * outer ring and a barrier item sits in the bottom middle. Up to fourteen kits fill the two inner
 * rows, in the order the manager's collection yields them. A custom holder is created first and
 * bound to the inventory, and each kit's slot is recorded on it before the menu is opened for the
 * player as the very last step.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.kit.KitManager;
import dev.elvano.kits.util.CC;
import dev.elvano.kits.util.ItemBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class KitListEditorMenu {

    /**
     * Four rows of nine; the border test and the slot table below both assume exactly this size,
     * so changing it means reworking both.
     */
    public static final int SIZE = 36;

    public static void open(Player player, Kits plugin) {
        KitManager manager = plugin.getKitManager();
        Collection<Kit> kits = manager.getKits();
        
        // The {player} placeholder is filled with the viewer's name, and getEditorTitle keeps the
        // result at 32 characters or fewer.
        String title = plugin.getMessages().getEditorTitle("editor-menus.kit-list-title", "&8Select a Kit to Edit", "{player}", player.getName());
        KitListEditorHolder holder = new KitListEditorHolder();
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        // Holder and inventory refer to each other; the holder must exist before createInventory,
        // so the inventory is attached to it afterwards.
        holder.setInventory(inv);

        ItemStack borderPane = new ItemBuilder(Material.STAINED_GLASS_PANE, 1, (short) 15).name("&7").build();
        for (int i = 0; i < SIZE; i++) {
            // Top row is 0–8, bottom row 27–35, and columns 0 and 8 are the side edges; e.g. 18
            // gets a pane (18 % 9 == 0) while 19 stays open.
            if (i < 9 || i >= 27 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, borderPane);
            }
        }

        // Overwrites the border pane at 31, the centre of the bottom row.
        inv.setItem(31, new ItemBuilder(Material.BARRIER)
                .name("&c&lClose Menu")
                .lore("&7Click to close this menu.")
                .build());

        // The fourteen interior cells of rows two and three, exactly the slots the border loop
        // leaves open.
        int[] availableSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};
        int slotIndex = 0;

        for (Kit kit : kits) {
            // Kits past the fourteenth get no slot and are not shown or mapped.
            if (slotIndex >= availableSlots.length) break;
            int slot = availableSlots[slotIndex++];
            // Each occupied slot is handed to the holder with its kit.
            holder.mapKit(slot, kit);

            // A missing or air icon falls back to a diamond sword; otherwise the builder gets a
            // copy, so the kit's own stack is not changed by the name and lore set below.
            ItemStack icon = (kit.getIcon() != null && kit.getIcon().getType() != Material.AIR) ? kit.getIcon().clone() : new ItemStack(Material.DIAMOND_SWORD);
            
            List<String> lore = new ArrayList<>();
            lore.add("&7-------------------------");
            lore.add("&7Name: &f" + kit.getName());
            lore.add("&7Display: &f" + CC.translate(kit.getDisplayName()));
            lore.add("&7Permission: &f" + (kit.getPermission() != null ? kit.getPermission() : "None"));
            lore.add("");
            lore.add("&a» Click to edit this kit «");
            lore.add("&7-------------------------");

            inv.setItem(slot, new ItemBuilder(icon)
                    .name("&b&l" + kit.getName())
                    .lore(lore)
                    .build());
        }

        // Only shown when there are no kits, so slot 13 is still empty at this point.
        if (kits.isEmpty()) {
            inv.setItem(13, new ItemBuilder(Material.COAL)
                    .name("&c&lNo Kits Found")
                    .lore("&7Use &e/kit create <name> &7to create one!")
                    .build());
        }

        player.openInventory(inv);
    }
}
