/* Stand-in for the Bukkit API: an item stack (type, amount, durability, meta, enchantments),
   not the real server. Serializable so that BukkitObjectOutputStream can carry it. */
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

/**
 * Java serialization writes these fields directly here. Bukkit's ItemStack is
 * ConfigurationSerializable and travels as its serialize map.
 */
public class ItemStack implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private final Material type;
    private int amount;
    private short durability;
    private ItemMeta meta; // null while no name or lore is set
    private LinkedHashMap<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    /** The material with the durability's low byte as data. */
    public MaterialData getData() {
        // A new plain MaterialData is built on each call. Bukkit builds the material's own
        // MaterialData subclass (for wool, a Wool) and keeps it.
        return new MaterialData(type, (byte) durability);
    }

    /** A copy of the meta; null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type == Material.AIR) return false;
        meta = itemMeta == null || (!itemMeta.hasDisplayName() && itemMeta.getLore() == null) ? null : itemMeta.clone();
        return true;
    }

    /** True with a display name, lore or enchantments. */
    public boolean hasItemMeta() {
        return meta != null || !enchantments.isEmpty();
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return Collections.unmodifiableMap(new LinkedHashMap<Enchantment, Integer>(enchantments));
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        if (ench == null) throw new IllegalArgumentException("Enchantment cannot be null");
        enchantments.put(ench, level);
    }

    /** Equal apart from the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability
                && (meta == null ? other.meta == null : meta.equals(other.meta)) && enchantments.equals(other.enchantments);
    }

    /** A deep copy: meta and enchantments are copied too. */
    @Override
    @SuppressWarnings("unchecked")
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.enchantments = (LinkedHashMap<Enchantment, Integer>) enchantments.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return ((type.hashCode() * 31 + amount) * 31 + durability) * 31 + String.valueOf(meta).hashCode()
                + enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (durability != 0 ? ", data=" + durability : "")
                + (meta != null ? ", " + meta : "") + (enchantments.isEmpty() ? "" : ", " + enchantments) + "}";
    }
}
