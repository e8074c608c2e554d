/* Stand-in for the Bukkit API: the enchantments Kits names, under their 1.8 names; not the real server. */
package org.bukkit.enchantments;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Enchantment implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<String, Enchantment>();

    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL");
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT");
    public static final Enchantment ARROW_DAMAGE = new Enchantment("ARROW_DAMAGE");
    public static final Enchantment ARROW_INFINITE = new Enchantment("ARROW_INFINITE");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    /**
     * Only the four constants above are found, and any other name gives null. Bukkit knows every
     * registered enchantment.
     */
    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    /** Deserialized copies turn back into the constant. */
    private Object readResolve() {
        Enchantment known = BY_NAME.get(name);
        return known != null ? known : this;
    }

    @Override
    public String toString() {
        return "Enchantment[" + name + "]";
    }
}
