/* Stand-in for the Bukkit API: an item's display name and lore, not the real server. */
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bukkit's ItemMeta is an interface whose server implementations also carry enchantments, flags
 * and more. This class holds only a name and lore, and its equality and hash look at just those
 * two.
 */
public class ItemMeta implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private String displayName;
    private ArrayList<String> lore;

    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    /** A copy, or null when there is none. */
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<String>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<String>(lore);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemMeta)) return false;
        ItemMeta other = (ItemMeta) o;
        return String.valueOf(displayName).equals(String.valueOf(other.displayName))
                && String.valueOf(lore).equals(String.valueOf(other.lore));
    }

    @Override
    public int hashCode() {
        return String.valueOf(displayName).hashCode() * 31 + String.valueOf(lore).hashCode();
    }

    @Override
    public String toString() {
        return "ItemMeta{name=" + displayName + ", lore=" + lore + "}";
    }
}
