/* Stand-in for the Bukkit API: the potion effect types Kits names, not the real server. */
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<String, PotionEffectType>();

    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType JUMP = new PotionEffectType("JUMP");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    /** Case-insensitive; null when unknown. */
    public static PotionEffectType getByName(String name) {
        // Bukkit throws on a null name and does not trim it. Here null gives null, and surrounding
        // blanks are ignored.
        return name == null ? null : BY_NAME.get(name.trim().toUpperCase());
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + name + "]";
    }
}
