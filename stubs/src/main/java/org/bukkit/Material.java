/* Stand-in for the Bukkit API: only the materials Kits and its files name, not the real server. */
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, WOOL, TNT, CHEST, HOPPER, STAINED_GLASS_PANE, BREWING_STAND_ITEM, BARRIER,
    EMERALD, COAL, PAPER, BOOK, ARROW, COMPASS, APPLE, BREAD, GOLDEN_APPLE, EGG, LAVA_BUCKET, BOW,
    IRON_SWORD, DIAMOND_SWORD, LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_BOOTS, DIAMOND_HELMET, DIAMOND_CHESTPLATE;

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
