/*
 * One kit: its fixed name, display name, permission, description, menu icon, armor (boots first),
 * 36 inventory slots and potion effects. A new kit starts with a diamond sword icon, empty armor and
 * contents and no effects. apply replaces the player's inventory, armor and effects with copies of
 * the kit's, so later changes on either side never reach the other; it checks no permission, which
 * is left to the callers.
 */
package dev.elvano.kits.kit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

@Getter
@Setter
public class Kit {

    private final String name;
    private String displayName;
    private String permission;
    private String description;
    private ItemStack icon = new ItemStack(Material.DIAMOND_SWORD);
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack[] contents = new ItemStack[36];
    private Set<PotionEffect> potionEffects = new HashSet<>();

    public Kit(String name) {
        this.name = name;
    }

    public void apply(Player player) {
        player.getInventory().setContents(copy(contents, 36));
        player.getInventory().setArmorContents(copy(armor, 4));

        for (PotionEffect effect : new ArrayList<>(player.getActivePotionEffects())) {
            player.removePotionEffect(effect.getType());
        }
        if (potionEffects != null) {
            player.addPotionEffects(potionEffects);
        }
    }

    /**
     * A new array of the given size holding clones of the items; missing entries stay empty.
     */
    private static ItemStack[] copy(ItemStack[] items, int size) {
        ItemStack[] copy = new ItemStack[size];
        for (int i = 0; items != null && i < items.length && i < size; i++) {
            copy[i] = items[i] != null ? items[i].clone() : null;
        }
        return copy;
    }
}
