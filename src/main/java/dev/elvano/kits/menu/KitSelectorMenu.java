/*
 * Builds a kit-picker inventory whose title, size, border, extra items, kit layout and filler all
 * come from the menus config. tick rebuilds the button array in layers: border, configured items,
 * kits with an explicit slot, kits placed automatically, then filler. Configured items and
 * explicitly slotted kits can overwrite earlier layers, but automatic placement only uses slots
 * that are still free. updateMenu runs tick, copies the buttons into an inventory, opens it and
 * registers the menu. Each kit button decides availability from the viewer's permission when it is
 * built, and on click either refuses or applies the kit.
 */
package dev.elvano.kits.menu;

import dev.elvano.kits.Kits;
import dev.elvano.kits.kit.Kit;
import dev.elvano.kits.kit.KitManager;
import dev.elvano.kits.util.CC;
import dev.elvano.kits.util.ItemBuilder;
import dev.elvano.libs.menu.Menu;
import dev.elvano.libs.menu.buttons.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Menu for selecting Kits.
 * Populates items and layout from the menus configuration.
 */
public class KitSelectorMenu extends Menu {

    private final Kits plugin;
    /**
     * Cached at construction; tick reads the menus config through it on every rebuild, so layout
     * edits show up on the next tick.
     */
    private final MenuManager menuManager;

    /**
     * Constructor for KitSelectorMenu
     *
     * @param player The player who is opening the menu
     * @param plugin The Kits plugin instance
     */
    public KitSelectorMenu(Player player, Kits plugin) {
        // Title and size are read from config only here, so later config changes to them need a
        // new menu instance.
        super(player,
                CC.translate(plugin.getMenuManager().getMenusConfig().getString("kit-selector.title", "&8Kit Selector")),
                getValidSize(plugin.getMenuManager().getMenusConfig().getInt("kit-selector.size", 36)), null);
        this.plugin = plugin;
        this.menuManager = plugin.getMenuManager();
    }

    /**
     * Helper to ensure the size is a multiple of 9 between 9 and 54.
     */
    private static int getValidSize(int rawSize) {
        // Rounds up to the next full row and clamps: 0 or negative gives 9, 40 gives 45, and
        // anything above 45 gives 54.
        if (rawSize <= 9)
            return 9;
        if (rawSize <= 18)
            return 18;
        if (rawSize <= 27)
            return 27;
        if (rawSize <= 36)
            return 36;
        if (rawSize <= 45)
            return 45;
        return 54;
    }

    @Override
    public void updateMenu() {
        // Delegates to the overload, which renders from the field rebuilt by tick.
        updateMenu(buttons);
    }

    @Override
    public void updateMenu(Button[] buttons) {
        // Rebuild first so the rendered items match the current config and the viewer's current
        // permissions.
        tick();

        int size = getSize();
        Inventory inv = getInventory();
        // Bukkit inventories have a fixed size, so an existing one is reused only when its size
        // still matches; otherwise a new one is created and stored.
        if (inv != null && inv.getSize() == size) {
            inv.clear();
        } else {
            inv = Bukkit.createInventory(getHolder(), size, getTitle());
            setInventory(inv);
        }

        // Reads the field this.buttons as rebuilt by tick. Null entries are written as empty
        // slots, so nothing stale survives from the previous render.
        for (int i = 0; i < size && i < this.buttons.length; i++) {
            if (this.buttons[i] != null) {
                inv.setItem(i, this.buttons[i].toItemStack());
            } else {
                inv.setItem(i, null);
            }
        }

        getPlayer().openInventory(inv);
        registerMenu();
    }

    @Override
    public void tick() {
        FileConfiguration config = menuManager.getMenusConfig();
        int size = getSize();

        // A new array is allocated only when the size changed; otherwise it is blanked so buttons
        // from the last tick cannot leak into this one.
        if (buttons == null || buttons.length != size) {
            buttons = new Button[size];
        } else {
            Arrays.fill(buttons, null);
        }

        Player player = getPlayer();
        KitManager kitManager = plugin.getKitManager();

        // 1. Render Decorative Border
        boolean borderEnabled = config.getBoolean("kit-selector.border.enabled", true);
        // Needs at least three rows: with one or two rows the top and bottom rows would cover
        // every slot and leave no room for kits.
        if (borderEnabled && size >= 27) {
            ConfigurationSection borderSec = config.getConfigurationSection("kit-selector.border");
            ItemStack borderItem = createConfigItem(borderSec, Material.STAINED_GLASS_PANE, (short) 15, " ");
            Button borderButton = new Button(borderItem);

            int rows = size / 9;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < 9; c++) {
                    // Marks the outer ring. For size 36 (4 rows) this covers rows 0 and 3 plus
                    // columns 0 and 8, leaving 14 interior slots, 10 to 16 and 19 to 25.
                    if (r == 0 || r == rows - 1 || c == 0 || c == 8) {
                        int slot = r * 9 + c;
                        if (slot < size) {
                            buttons[slot] = borderButton;
                        }
                    }
                }
            }
        }

        // 2. Render custom defined items (e.g. Close)
        ConfigurationSection itemsSection = config.getConfigurationSection("kit-selector.items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSec = itemsSection.getConfigurationSection(key);
                if (itemSec == null)
                    continue;

                // A default of -1 means entries without a slot key, or with one outside the
                // inventory, are skipped.
                int slot = itemSec.getInt("slot", -1);
                if (slot >= 0 && slot < size) {
                    ItemStack item = createConfigItem(itemSec, Material.STONE, (short) 0, key);
                    Button btn = new Button(item);

                    // Only the key "close", in any case, gets a click action here; other
                    // configured items are display only.
                    if (key.equalsIgnoreCase("close")) {
                        btn.setClickAction(event -> event.getWhoClicked().closeInventory());
                    }
                    buttons[slot] = btn;
                }
            }
        }

        // 3. Render available Kits with custom explicit slot placements
        ConfigurationSection kitSlotsSec = config.getConfigurationSection("kit-selector.kit-slots");
        // Keys are lowercased so kit names match case-insensitively; if two keys differ only in
        // case, the later one read wins.
        Map<String, Integer> customSlots = new HashMap<>();
        if (kitSlotsSec != null) {
            for (String kitKey : kitSlotsSec.getKeys(false)) {
                customSlots.put(kitKey.toLowerCase(), kitSlotsSec.getInt(kitKey));
            }
        }

        // Copied so kits can be removed from the auto-placement pool without touching the
        // manager's collection.
        List<Kit> kits = new ArrayList<>(kitManager.getKits());
        
        // 1. Place kits with explicitly defined, valid slots
        Set<Integer> occupiedSlots = new HashSet<>();
        // Border and configured items count as occupied, so auto-placed kits never cover them.
        for (int i = 0; i < size; i++) {
            if (buttons[i] != null) {
                occupiedSlots.add(i);
            }
        }

        Iterator<Kit> iterator = kits.iterator();
        while (iterator.hasNext()) {
            Kit kit = iterator.next();
            String nameLower = kit.getName().toLowerCase();
            if (customSlots.containsKey(nameLower)) {
                int slot = customSlots.get(nameLower);
                // An out-of-range configured slot leaves the kit in the pool, so it is auto-placed
                // instead of hidden. Two kits given the same slot end with the later one in list
                // order on it.
                if (slot >= 0 && slot < size) {
                    buttons[slot] = createKitButton(kit, player, config);
                    occupiedSlots.add(slot);
                    iterator.remove(); // placed, remove from auto-placement pool
                }
            }
        }

        // 2. Auto-place remaining kits in the first available free slot
        int nextSlot = 0;
        for (Kit kit : kits) {
            // Scans forward from the last placed slot. With the 36-slot border example, the first
            // auto-placed kit lands in slot 10 and the next in 11.
            while (nextSlot < size && occupiedSlots.contains(nextSlot)) {
                nextSlot++;
            }
            // Once every slot is taken, any remaining kits are not shown.
            if (nextSlot < size) {
                buttons[nextSlot] = createKitButton(kit, player, config);
                occupiedSlots.add(nextSlot);
                nextSlot++;
            }
        }

        // 4. Render filler items for unused, empty slots if enabled
        boolean fillEmpty = config.getBoolean("kit-selector.fill-empty-slots", true);
        // Filler only goes into slots still null after all earlier layers.
        if (fillEmpty) {
            ItemStack fillerItem = createConfigItem(config.getConfigurationSection("kit-selector.filler"),
                    Material.STAINED_GLASS_PANE, (short) 7, " ");
            Button fillerButton = new Button(fillerItem);
            for (int i = 0; i < size; i++) {
                if (buttons[i] == null) {
                    buttons[i] = fillerButton;
                }
            }
        }
    }

    /**
     * Builds one kit button. Availability is decided now and captured by the click action, so a
     * permission change takes effect only after the next tick.
     */
    private Button createKitButton(Kit kit, Player player, FileConfiguration config) {
        // A null or blank permission means the kit is open to everyone.
        boolean hasPerm = kit.getPermission() == null || kit.getPermission().trim().isEmpty()
                || player.hasPermission(kit.getPermission());

        // Read layout configs
        String displayPath = hasPerm ? "kit-selector.kit-display.available" : "kit-selector.kit-display.locked";
        // Available and locked kits use separate config sections; the default name is green or red
        // around {displayName}.
        String nameFormat = config.getString(displayPath + ".name", (hasPerm ? "&a" : "&c") + "{displayName}");
        List<String> loreFormat = config.getStringList(displayPath + ".lore");

        // Compute dynamic placeholder fields
        int itemsCount = countItems(kit.getContents());
        // Counts only non-empty armor entries, so an array with two pieces and two nulls gives 2.
        int armorCount = countItems(kit.getArmor());
        int effectsCount = kit.getPotionEffects() != null ? kit.getPotionEffects().size() : 0;
        String desc = kit.getDescription() != null ? kit.getDescription() : "";

        // Format dynamic display name & lore
        String formattedName = CC.translate(nameFormat.replace("{name}", kit.getName())
                .replace("{displayName}", kit.getDisplayName())
                .replace("{description}", desc));

        List<String> formattedLore = new ArrayList<>();
        // A missing or empty lore list gives the button no lore.
        if (loreFormat != null && !loreFormat.isEmpty()) {
            for (String line : loreFormat) {
                // Lore supports more placeholders than the name: item, armor and effect counts
                // plus the permission, shown as "None" when null.
                String formatted = line.replace("{name}", kit.getName())
                        .replace("{displayName}", kit.getDisplayName())
                        .replace("{description}", desc)
                        .replace("{items_count}", String.valueOf(itemsCount))
                        .replace("{armor_count}", String.valueOf(armorCount))
                        .replace("{effects_count}", String.valueOf(effectsCount))
                        .replace("{permission}", kit.getPermission() != null ? kit.getPermission() : "None");
                formattedLore.add(CC.translate(formatted));
            }
        }

        // Create custom button
        ItemStack icon = kit.getIcon() != null && kit.getIcon().getType() != Material.AIR
                ? kit.getIcon().clone()
                : new ItemStack(Material.DIAMOND_SWORD);
        // The icon is a clone of the kit's icon, or a diamond sword when the icon is null or air,
        // so button changes never alter the kit's icon.
        Button button = new Button(icon);
        button.setDisplayName(formattedName);
        button.setLore(formattedLore.toArray(new String[0]));

        button.setClickAction(event -> {
            // Assumes the clicker is a Player, which the cast requires.
            Player clicker = (Player) event.getWhoClicked();
            if (!hasPerm) {
                try {
                    // Sound constants are looked up by name; if the constant is absent the lookup
                    // throws and the sound is silently skipped.
                    clicker.playSound(clicker.getLocation(), Sound.valueOf("VILLAGER_NO"), 1f, 1f);
                } catch (Exception ignored) {
                }
                plugin.getMessages().send(clicker, "messages.kit.no-permission",
                        "&cYou do not have permission to equip the &f{displayName} &ckit!",
                        "{kit}", kit.getName(),
                        "{displayName}", kit.getDisplayName(),
                        "{player}", clicker.getName());
                return;
            }

            // Close menu before giving kit
            clicker.closeInventory();
            // Runs only when the snapshot taken at build time allowed the kit; the menu is closed
            // first.
            kit.apply(clicker);

            // Sound and message
            try {
                clicker.playSound(clicker.getLocation(), Sound.valueOf("LEVEL_UP"), 1f, 1f);
            } catch (Exception ignored) {
            }
            plugin.getMessages().send(clicker, "messages.kit.equipped",
                    "&aYou have successfully equipped the &f{displayName} &akit!",
                    "{kit}", kit.getName(),
                    "{displayName}", kit.getDisplayName(),
                    "{player}", clicker.getName());
        });

        return button;
    }

    /**
     * Builds a display item from a config section. When the section is null, every default is
     * used; when it is present, each key falls back on its own.
     */
    private ItemStack createConfigItem(ConfigurationSection sec, Material defaultMat, short defaultData,
            String defaultName) {
        Material mat = defaultMat;
        short data = defaultData;
        String name = defaultName;
        List<String> lore = new ArrayList<>();

        if (sec != null) {
            String matStr = sec.getString("material");
            if (matStr != null) {
                // An unknown material name keeps the default material rather than failing.
                Material parsed = ItemBuilder.parseMaterial(matStr);
                if (parsed != null)
                    mat = parsed;
            }
            data = (short) sec.getInt("data", defaultData);
            name = sec.getString("name", defaultName);
            // Replaces the empty default list when the section exists; an empty result adds no
            // lore.
            lore = sec.getStringList("lore");
        }

        ItemBuilder builder = new ItemBuilder(mat, 1, data);
        if (name != null) {
            builder.name(name);
        }
        if (lore != null && !lore.isEmpty()) {
            builder.lore(lore);
        }
        return builder.build();
    }

    /**
     * Returns the number of non-null, non-air entries; a null array counts as 0.
     */
    private int countItems(ItemStack[] items) {
        if (items == null)
            return 0;
        int count = 0;
        for (ItemStack item : items) {
            if (item != null && item.getType() != Material.AIR) {
                count++;
            }
        }
        return count;
    }
}
