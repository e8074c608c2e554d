/*
 * Builds and saves the armor editor for one kit. open creates a 27-slot inventory owned by a
 * KitArmorHolder so the kit can be recovered from it later. It covers every slot with black panes,
 * then overwrites four armor slots with clones of the kit's armor or labelled leather
 * placeholders, and four control slots. saveArmor reads the four armor slots back, drops
 * placeholders and air, stores them boots first, and writes the kit to disk. isArmorSlot and
 * isPlaceholder let callers classify a clicked slot or item.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.util.CC;
import dev.elvano.kits.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Sub-menu for editing kit armor.
 * Features dedicated slots for each armor piece and an "Import Worn Armor" button.
 */
public class KitArmorMenu {

    /**
     * Three rows; all slot constants below must stay under 27.
     */
    public static final int SIZE = 27; // 3 rows

    // Dedicated armor layout slots
    public static final int SLOT_HELMET = 10;
    public static final int SLOT_CHESTPLATE = 12;
    public static final int SLOT_LEGGINGS = 14;
    public static final int SLOT_BOOTS = 16;

    // Control slots
    public static final int SLOT_BACK = 18;
    public static final int SLOT_IMPORT = 20;
    public static final int SLOT_CLEAR = 22;
    public static final int SLOT_SAVE = 26;

    private static final String PLACEHOLDER_HINT = "&e» Click with an armor item to set «";

    /**
     * Opens the Kit Armor Editor for a player.
     */
    public static void open(Player player, Kit kit, Kits plugin) {
        String title = plugin.getMessages().getEditorTitle("editor-menus.kit-armor-title",
                "&8Edit Armor: &b{kit}",
                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(), "{player}", player.getName());

        // The holder is created before the inventory so the inventory can point to it, then linked
        // back so getInventory works.
        KitArmorHolder holder = new KitArmorHolder(kit);
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);

        // Fill background with black panes
        ItemStack borderPane = new ItemBuilder(Material.STAINED_GLASS_PANE, 1, (short) 15).name("&7").build();
        // Panes go in first, and the later setItem calls overwrite the armor and control slots, so
        // this order matters.
        for (int i = 0; i < SIZE; i++) {
            inv.setItem(i, borderPane);
        }

        // Kit armor order: 0=boots, 1=leggings, 2=chestplate, 3=helmet
        ItemStack[] armor = kit.getArmor();
        // The kit's armor array is boots first; a null or short array gives null pieces, which are
        // shown as placeholders.
        ItemStack boots = armor != null && armor.length > 0 ? armor[0] : null;
        ItemStack leggings = armor != null && armor.length > 1 ? armor[1] : null;
        ItemStack chestplate = armor != null && armor.length > 2 ? armor[2] : null;
        ItemStack helmet = armor != null && armor.length > 3 ? armor[3] : null;

        // Set armor slots (cloning items or creating standard placeholders)
        inv.setItem(SLOT_HELMET, helmet != null && helmet.getType() != Material.AIR ? helmet.clone() : createPlaceholder(Material.LEATHER_HELMET, "&bHelmet Slot", "&7Place a helmet here"));
        inv.setItem(SLOT_CHESTPLATE, chestplate != null && chestplate.getType() != Material.AIR ? chestplate.clone() : createPlaceholder(Material.LEATHER_CHESTPLATE, "&bChestplate Slot", "&7Place a chestplate here"));
        inv.setItem(SLOT_LEGGINGS, leggings != null && leggings.getType() != Material.AIR ? leggings.clone() : createPlaceholder(Material.LEATHER_LEGGINGS, "&bLeggings Slot", "&7Place leggings here"));
        inv.setItem(SLOT_BOOTS, boots != null && boots.getType() != Material.AIR ? boots.clone() : createPlaceholder(Material.LEATHER_BOOTS, "&bBoots Slot", "&7Place boots here"));

        // Control buttons
        inv.setItem(SLOT_BACK, new ItemBuilder(Material.ARROW)
                .name("&c&l« Back to Kit Editor")
                .lore("&7Saves armor changes and returns", "&7to the main kit editor menu.")
                .build());

        inv.setItem(SLOT_IMPORT, new ItemBuilder(Material.HOPPER)
                .name("&e&lImport Worn Armor")
                .lore("&7Click to copy the armor you", "&7are currently wearing into this kit.")
                .build());

        inv.setItem(SLOT_CLEAR, new ItemBuilder(Material.LAVA_BUCKET)
                .name("&c&lClear Armor")
                .lore("&7Removes all armor pieces from the kit.")
                .build());

        inv.setItem(SLOT_SAVE, new ItemBuilder(Material.EMERALD)
                .name("&a&lSave & Return")
                .lore("&7Click to save kit armor to file", "&7and return to the editor.")
                .build());

        player.openInventory(inv);
    }

    /**
     * Returns true if the given slot is one of the dedicated armor slots.
     */
    public static boolean isArmorSlot(int slot) {
        // Only the four armor slots count; control and pane slots return false.
        return slot == SLOT_HELMET || slot == SLOT_CHESTPLATE || slot == SLOT_LEGGINGS || slot == SLOT_BOOTS;
    }

    /**
     * Checks if the clicked item is a placeholder.
     */
    public static boolean isPlaceholder(ItemStack item) {
        // Matches a display name containing "Slot" together with the placeholder's hint line, so
        // a real armor piece renamed to something with "Slot" in it is not taken for one.
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            String name = item.getItemMeta().getDisplayName();
            return name.contains("Slot") && item.getItemMeta().hasLore()
                    && item.getItemMeta().getLore().contains(CC.translate(PLACEHOLDER_HINT));
        }
        return false;
    }

    private static ItemStack createPlaceholder(Material mat, String name, String lore) {
        return new ItemBuilder(mat)
                .name(name)
                .lore(lore, PLACEHOLDER_HINT)
                .build();
    }

    /**
     * Saves the kit armor contents from the inventory back to the kit object and its file.
     * Returns false if the write failed.
     */
    public static boolean saveArmor(Inventory inv, Kit kit, Kits plugin) {
        // Armor array order: boots, leggings, chestplate, helmet
        ItemStack[] armor = new ItemStack[4];
        ItemStack boots = inv.getItem(SLOT_BOOTS);
        ItemStack leggings = inv.getItem(SLOT_LEGGINGS);
        ItemStack chestplate = inv.getItem(SLOT_CHESTPLATE);
        ItemStack helmet = inv.getItem(SLOT_HELMET);

        // Placeholders, air and empty slots all save as null; real items are cloned so later
        // inventory edits do not change the kit.
        armor[0] = boots != null && !isPlaceholder(boots) && boots.getType() != Material.AIR ? boots.clone() : null;
        armor[1] = leggings != null && !isPlaceholder(leggings) && leggings.getType() != Material.AIR ? leggings.clone() : null;
        armor[2] = chestplate != null && !isPlaceholder(chestplate) && chestplate.getType() != Material.AIR ? chestplate.clone() : null;
        armor[3] = helmet != null && !isPlaceholder(helmet) && helmet.getType() != Material.AIR ? helmet.clone() : null;

        // The kit in memory is updated before the disk write, so it keeps the new armor even if
        // saving fails.
        kit.setArmor(armor);

        // Write to disk
        try {
            // Failures are printed, and the result tells the caller whether the write succeeded.
            plugin.getKitManager().saveKit(kit);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
