/*
 * Builds and draws the 45-slot main kit editor. open creates the inventory with a KitEditorHolder
 * so that KitEditorListener recognises it, then render fills it. render can be called again on the
 * same open inventory to refresh it after an edit, and the slot constants are shared with the
 * listener so that buttons and click handling line up.
 */
package dev.elvano.kits.menu.editor;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.util.CC;
import dev.elvano.kits.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class KitEditorMenu {

    /**
     * Rows of 9 put these slots in rows 2 and 3 (11/13/15, 20/22/24) and in the bottom row
     * (38/40/42).
     */
    public static final int SIZE = 45;
    public static final int SLOT_ARMOR = 11;
    public static final int SLOT_INFO_ICON = 13;
    public static final int SLOT_CONTENTS = 15;
    public static final int SLOT_EFFECTS = 20;
    public static final int SLOT_IMPORT_ALL = 22;
    public static final int SLOT_TEST = 24;
    public static final int SLOT_CLOSE = 38;
    public static final int SLOT_SAVE = 40;
    public static final int SLOT_PREVIEW = 42;

    /**
     * The title is read from the messages config under editor-menus.kit-editor-title, with a
     * default text and the same kit and player placeholders.
     */
    public static void open(Player p, Kit kit, Kits plugin) {
        String title = plugin.getMessages().getEditorTitle("editor-menus.kit-editor-title",
                "&8Kit Editor: &b{kit}",
                "{kit}", kit.getName(), "{displayName}", kit.getDisplayName(),
                "{player}", p.getName());

        // createInventory needs the holder first, and the holder gets the inventory back
        // afterwards so its getInventory returns it.
        KitEditorHolder holder = new KitEditorHolder(kit);
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);

        render(inv, kit);
        p.openInventory(inv);
    }

    public static void render(Inventory inv, Kit kit) {
        // Glass panes filler
        ItemStack pane = new ItemBuilder(Material.STAINED_GLASS_PANE, 1, (short) 15).name("&7").build();
        // Every slot is first overwritten with filler panes, so a re-render also wipes any item
        // left from an earlier draw.
        for (int i = 0; i < SIZE; i++) {
            inv.setItem(i, pane);
        }

        // 1. Edit Armor Slot
        int armorCount = countArmor(kit.getArmor());
        inv.setItem(SLOT_ARMOR, new ItemBuilder(Material.DIAMOND_CHESTPLATE)
                .name("&b&lEdit Armor")
                .lore(
                        "&7Modify the armor worn with this kit.",
                        "",
                        "&7Configured Pieces: &e" + armorCount + "&7/4",
                        getArmorSummaryLine(kit),
                        "",
                        "&a» Click to open armor editor «"
                ).build());

        // 2. Kit Info / Icon Item
        ItemStack iconItem = (kit.getIcon() != null && kit.getIcon().getType() != Material.AIR)
                ? kit.getIcon().clone() : new ItemStack(Material.DIAMOND_SWORD);
        List<String> infoLore = new ArrayList<>();
        infoLore.add("&7Information and display icon.");
        infoLore.add("");
        infoLore.add("&7Name: &f" + kit.getName());
        infoLore.add("&7Display Name: &f" + CC.translate(kit.getDisplayName()));
        infoLore.add("&7Permission: &f" + (kit.getPermission() != null ? kit.getPermission() : "None"));
        infoLore.add("&7Description: &f" + (kit.getDescription() != null && !kit.getDescription().isEmpty() ? kit.getDescription() : "None"));
        infoLore.add("");
        infoLore.add("&e» Click with item in hand to change icon «");
        // The kit's icon is cloned before being passed to the builder, and a null or AIR icon
        // falls back to a diamond sword.
        inv.setItem(SLOT_INFO_ICON, new ItemBuilder(iconItem).name("&e&lKit Info & Icon").lore(infoLore).build());

        // 3. Edit Contents Slot
        int contentsCount = countContents(kit.getContents());
        inv.setItem(SLOT_CONTENTS, new ItemBuilder(Material.CHEST)
                .name("&6&lEdit Inventory Items")
                .lore(
                        "&7Modify the 36 inventory item slots.",
                        "",
                        "&7Configured Items: &e" + contentsCount + "&7/36",
                        "",
                        "&a» Click to open items editor «"
                ).build());

        // 4. Potion Effects
        List<String> effectLore = new ArrayList<>();
        effectLore.add("&7Potion effects granted upon kit equip.");
        effectLore.add("");
        if (kit.getPotionEffects() != null && !kit.getPotionEffects().isEmpty()) {
            effectLore.add("&7Active Effects:");
            for (PotionEffect effect : kit.getPotionEffects()) {
                // Duration is stored in ticks, 20 per second, and the division truncates: 610
                // ticks shows as 30s.
                effectLore.add(" &7* &d" + effect.getType().getName() + " &7(Amplifier: &e" + effect.getAmplifier() + "&7, Duration: &e" + (effect.getDuration() / 20) + "s&7)");
            }
        } else {
            effectLore.add("&7Active Effects: &cNone");
        }
        effectLore.add("");
        effectLore.add("&b» Left-Click: Copy active effects from yourself");
        effectLore.add("&c» Right-Click: Clear all effects");
        inv.setItem(SLOT_EFFECTS, new ItemBuilder(Material.BREWING_STAND_ITEM).name("&d&lPotion Effects").lore(effectLore).build());

        // 5. Copy whole inventory button
        inv.setItem(SLOT_IMPORT_ALL, new ItemBuilder(Material.HOPPER)
                .name("&a&lCopy My Whole Inventory")
                .lore(
                        "&7Quickly overwrite all kit armor, contents,",
                        "&7and active potion effects with your current player state!",
                        "",
                        "&e» Click to import loadout «"
                ).build());

        // 6. Test Kit
        inv.setItem(SLOT_TEST, new ItemBuilder(Material.GOLDEN_APPLE)
                .name("&e&lTest Kit (Equip)")
                .lore(
                        "&7Applies this kit directly to you so you can test",
                        "&7how it feels and plays.",
                        "",
                        "&a» Click to equip and test «"
                ).build());

        // 7. Close
        inv.setItem(SLOT_CLOSE, new ItemBuilder(Material.BARRIER)
                .name("&c&lClose Menu")
                .lore("&7Close the kit editor.")
                .build());

        // 8. Save
        inv.setItem(SLOT_SAVE, new ItemBuilder(Material.EMERALD)
                .name("&a&lSave Kit to Disk")
                .lore(
                        "&7Save all changes to &f" + kit.getName().toLowerCase() + ".yml&7.",
                        "",
                        "&a» Click to save «"
                ).build());

        // 9. Preview in Kit Menu
        inv.setItem(SLOT_PREVIEW, new ItemBuilder(Material.COMPASS)
                .name("&b&lPreview in /kit")
                .lore(
                        "&7Opens the player kit selector GUI so you can see",
                        "&7how this kit looks to players.",
                        "",
                        "&b» Click to view kit selector «"
                ).build());
    }

    /**
     * Shows the pieces in wearing order H C L B, reading the array backwards. For example, with
     * only boots and a helmet the result is " &7[&aH &7- &7- &aB&7]". Only null counts as missing
     * here.
     */
    private static String getArmorSummaryLine(Kit kit) {
        ItemStack[] armor = kit.getArmor();
        if (armor == null) return " &7Armor: &cNone";

        StringBuilder sb = new StringBuilder(" &7[");
        // Order is Boots(0), Legs(1), Chest(2), Helmet(3)
        sb.append(armor.length > 3 && armor[3] != null ? "&aH" : "&7-");
        sb.append(" ");
        sb.append(armor.length > 2 && armor[2] != null ? "&aC" : "&7-");
        sb.append(" ");
        sb.append(armor.length > 1 && armor[1] != null ? "&aL" : "&7-");
        sb.append(" ");
        sb.append(armor.length > 0 && armor[0] != null ? "&aB" : "&7-");
        sb.append("&7]");
        return sb.toString();
    }

    /**
     * Counts pieces that are neither null nor AIR, giving the "x/4" figure in the armor lore.
     */
    private static int countArmor(ItemStack[] armor) {
        if (armor == null) return 0;
        int count = 0;
        for (ItemStack item : armor) {
            if (item != null && item.getType() != Material.AIR) count++;
        }
        return count;
    }

    /**
     * Same count rule as countArmor, used for the "x/36" figure.
     */
    private static int countContents(ItemStack[] contents) {
        if (contents == null) return 0;
        int count = 0;
        for (ItemStack item : contents) {
            if (item != null && item.getType() != Material.AIR) count++;
        }
        return count;
    }
}
