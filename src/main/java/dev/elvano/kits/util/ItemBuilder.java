/*
 * Builds display items fluently (name and lore take & colour codes) and converts items for kit
 * files: serialize writes a plain map of material, amount, data, name, lore and enchantments, and
 * deserialize reads that map back, whether it arrives as a Map (a list entry) or as a
 * ConfigurationSection (a nested map read from a file). fromBase64 reads an ItemStack[] written by
 * a BukkitObjectOutputStream as its length followed by each item. parsePotionEffect and
 * parseMaterial turn file values into effects and materials, giving null for unknown names.
 */
package dev.elvano.kits.util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.io.BukkitObjectInputStream;

/**
 * A builder that owns one ItemStack; serialize, deserialize and the parse methods are static
 * helpers that turn items, materials and effects into and out of plain map values for kit files,
 * giving null where a value cannot be read.
 */
public class ItemBuilder {

    /**
     * Changed in place by every builder call; build returns this same instance, so calls made
     * after build still alter the returned stack.
     */
    private final ItemStack item;

    public ItemBuilder(Material material) {
        // A bare material gives a stack of one with data 0.
        this(material, 1, (short) 0);
    }

    public ItemBuilder(Material material, int amount, short data) {
        this.item = new ItemStack(material, amount, data);
    }

    public ItemBuilder(ItemStack item) {
        // The caller's stack is cloned, so building never changes it.
        this.item = item.clone();
    }

    public ItemBuilder name(String name) {
        // Bukkit hands out a copy of the meta, so it must be written back with setItemMeta for the
        // change to stick; a material with no meta leaves the item unchanged.
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(CC.translate(name));
            item.setItemMeta(meta);
        }
        return this;
    }

    public ItemBuilder lore(String... lore) {
        return lore(Arrays.asList(lore));
    }

    public ItemBuilder lore(List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The new lines replace any earlier lore rather than add to it.
            List<String> lines = new ArrayList<>();
            for (String line : lore) {
                lines.add(CC.translate(line));
            }
            meta.setLore(lines);
            item.setItemMeta(meta);
        }
        return this;
    }

    public ItemStack build() {
        return item;
    }

    public static Map<String, Object> serialize(ItemStack item) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("material", item.getType().name());
        map.put("amount", item.getAmount());
        // A durability of 0 is left out because deserialize falls back to 0, so a plain item
        // writes only material and amount, while wool with data 14 also writes data: 14.
        if (item.getDurability() != 0) {
            map.put("data", item.getDurability());
        }
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                // Section signs go back to & so the file holds & codes; deserialize passes the
                // name through name, which translates them again. For "§cRazor & Co" the file
                // holds "&cRazor & Co", and the "& " stays as typed because a space is no colour
                // code.
                map.put("name", CC.deTranslate(meta.getDisplayName()));
            }
            if (meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : meta.getLore()) {
                    lore.add(CC.deTranslate(line));
                }
                map.put("lore", lore);
            }
        }
        if (!item.getEnchantments().isEmpty()) {
            Map<String, Object> enchantments = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
                // Keys are Enchantment names, which deserialize resolves again with getByName on
                // the upper-cased key.
                enchantments.put(entry.getKey().getName(), entry.getValue());
            }
            map.put("enchantments", enchantments);
        }
        return map;
    }

    public static ItemStack deserialize(Object object) {
        Map<String, Object> map = toMap(object);
        // Anything that is neither a Map nor a ConfigurationSection, null included, gives no item.
        if (map == null) return null;

        Material material = parseMaterial(String.valueOf(map.get("material")));
        // An unknown material drops the whole item rather than replacing it with another type.
        if (material == null) return null;

        // Missing or non-numeric amount and data become 1 and 0; data is narrowed to a short.
        ItemBuilder builder = new ItemBuilder(material, toInt(map.get("amount"), 1), (short) toInt(map.get("data"), 0));
        if (map.get("name") != null) {
            builder.name(String.valueOf(map.get("name")));
        }
        // Lore is read only when it is a list; each entry becomes text through String.valueOf.
        if (map.get("lore") instanceof List) {
            List<String> lore = new ArrayList<>();
            for (Object line : (List<?>) map.get("lore")) {
                lore.add(String.valueOf(line));
            }
            builder.lore(lore);
        }

        // Read through toMap again because a file gives a nested ConfigurationSection while a list
        // entry gives a plain Map.
        Map<String, Object> enchantments = toMap(map.get("enchantments"));
        if (enchantments != null) {
            for (Map.Entry<String, Object> entry : enchantments.entrySet()) {
                // Unknown enchantment names are skipped.
                Enchantment enchantment = Enchantment.getByName(entry.getKey().toUpperCase());
                if (enchantment != null) {
                    // The unsafe form skips Bukkit's level and item checks, so a level such as
                    // sharpness 7 on a sword is kept; a missing level becomes 1.
                    builder.item.addUnsafeEnchantment(enchantment, toInt(entry.getValue(), 1));
                }
            }
        }
        return builder.build();
    }

    public static ItemStack[] fromBase64(String data) {
        // The data must hold an int count followed by that many ItemStack objects; bad Base64, a
        // short stream, a negative count or a non-ItemStack object all end in the catch and give
        // null.
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = (ItemStack) in.readObject();
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    public static PotionEffect parsePotionEffect(Object object) {
        Map<String, Object> map = toMap(object);
        // A type is required; duration and amplifier fall back to 0 when missing or not numbers.
        if (map == null || map.get("type") == null) return null;

        PotionEffectType type = PotionEffectType.getByName(String.valueOf(map.get("type")));
        if (type == null) return null;
        return new PotionEffect(type, toInt(map.get("duration"), 0), toInt(map.get("amplifier"), 0));
    }

    public static Material parseMaterial(String name) {
        if (name == null) return null;
        try {
            // Trimmed and upper-cased first, so " diamond_sword " finds DIAMOND_SWORD.
            return Material.valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A Map or a ConfigurationSection as a map with string keys; null for anything else.
     */
    private static Map<String, Object> toMap(Object object) {
        if (object instanceof ConfigurationSection) {
            // getValues(false) returns only the direct children; nested sections stay as
            // ConfigurationSection values for a later toMap.
            return ((ConfigurationSection) object).getValues(false);
        }
        if (!(object instanceof Map)) return null;

        // Keys pass through String.valueOf, so a numeric YAML key such as 0 becomes "0".
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return map;
    }

    private static int toInt(Object value, int def) {
        // Only Number values count: the text "5" gives the default, and 2.9 is cut to 2 by
        // intValue.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }
}
