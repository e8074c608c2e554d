/*
 * Describes a clickable inventory item (material, amount, data byte, display name, lore and click
 * handler) with fluent setters that return the same instance for chaining. toItemStack builds a
 * new ItemStack from these fields each time it is called, turning '&' color codes in the name and
 * lore into section-sign codes. clone rebuilds a Button from the material and a copy of the kept
 * meta, and copies the other fields through the setters.
 */
package dev.elvano.libs.menu.buttons;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Button implements Cloneable {

    private final Material material;
    private final ItemMeta meta;
    private String displayName;
    private String[] lore;
    /**
     * The default handler cancels the click, so the item stays in place unless another action is
     * set.
     */
    private Consumer<InventoryClickEvent> clickAction = event -> event.setCancelled(true);
    private int amount;
    private byte data;

    public Button(Material material) {
        this(new ItemStack(material));
    }

    public Button(ItemStack itemStack) {
        this.material = itemStack.getType();
        // The source stack's meta is kept, and toItemStack reuses it so its other properties carry
        // over.
        this.meta = itemStack.getItemMeta();
        this.data = itemStack.getData().getData();
        this.amount = itemStack.getAmount();
    }

    @Override
    public Button clone() {
        // The copy starts from the material and a copy of the kept meta, so enchantments, flags and
        // a name or lore held in the meta carry over; lore array and click handler are shared.
        ItemStack source = new ItemStack(material);
        if (meta != null) source.setItemMeta(meta);
        return new Button(source)
                .setDisplayName(getDisplayName())
                .setAmount(getAmount())
                .setClickAction(getClickAction())
                .setLore(getLore())
                .setData(getData());
    }

    public Button setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public Button setLore(String[] lore) {
        this.lore = lore;
        return this;
    }

    public Button setClickAction(Consumer<InventoryClickEvent> clickAction) {
        this.clickAction = clickAction;
        return this;
    }

    public Button setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public Button setData(byte data) {
        this.data = data;
        return this;
    }

    public ItemStack toItemStack() {
        // The data byte is passed as the item's durability short, so a data of 5 gives durability
        // 5.
        ItemStack item = new ItemStack(getMaterial(), getAmount(), getData());

        ItemMeta meta;
        // A kept meta object is changed in place, so the name and lore written here also stay on
        // that object.
        if (this.meta == null) meta = item.getItemMeta();
        else meta = this.meta;

        // Bukkit returns no meta for air, and then the item is returned without a name or lore.
        if (meta != null) {
            if (getDisplayName() != null) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', getDisplayName()));
            }

            if (getLore() != null) {
                meta.setLore(
                        Arrays.stream(getLore())
                                .map(string -> ChatColor.translateAlternateColorCodes('&', string))
                                .collect(Collectors.toList())
                );
            }

            item.setItemMeta(meta);
        }

        return item;
    }

    public Material getMaterial() {
        return material;
    }

    public ItemMeta getMeta() {
        return meta;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String[] getLore() {
        return lore;
    }

    public Consumer<InventoryClickEvent> getClickAction() {
        return clickAction;
    }

    public int getAmount() {
        return amount;
    }

    public byte getData() {
        return data;
    }

}
