/* Stand-in for the Bukkit API: only the materials Kits and its files name, not the real server. */
package org.bukkit;

public enum Material {
    AIR(0), STONE(64), DIRT(64), COBBLESTONE(64), WOOL(64), TNT(64), CHEST(64), HOPPER(64),
    STAINED_GLASS_PANE(64), BREWING_STAND_ITEM(64), BARRIER(64), EMERALD(64), COAL(64), PAPER(64),
    BOOK(64), ARROW(64), COMPASS(64), APPLE(64), BREAD(64), COOKED_BEEF(64), GOLDEN_CARROT(64),
    GOLDEN_APPLE(64), SNOW_BALL(16), EGG(16), ENDER_PEARL(16), LAVA_BUCKET(1), POTION(1),
    BOW(1), FISHING_ROD(1), FLINT_AND_STEEL(1),
    WOOD_SWORD(1), STONE_SWORD(1), IRON_SWORD(1), DIAMOND_SWORD(1),
    LEATHER_HELMET(1), LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1),
    IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1);

    private final int maxStack;

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** Name lookup ignoring case, spaces and dashes; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String key = name.trim().toUpperCase().replace(' ', '_').replace('-', '_');
        if (key.startsWith("MINECRAFT:")) key = key.substring(10);
        for (Material m : values()) {
            if (m.name().equals(key)) return m;
        }
        return null;
    }
}
