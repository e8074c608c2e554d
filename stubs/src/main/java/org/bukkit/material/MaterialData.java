/* Stand-in for the Bukkit API: a material plus its data byte, not the real server. */
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
    private final Material type;
    private final byte data;

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    public byte getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + "(" + data + ")";
    }
}
