/*
 * Holds menus.yml, the layout of the kit selector. The file is written from the jar's own copy
 * when it is absent, on creation and on every reload, so a deleted file comes back.
 */
package dev.elvano.kits.menu;

import dev.elvano.kits.Kits;

import java.io.File;

import lombok.Getter;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MenuManager {

    private final Kits plugin;
    private final File menusFile;

    @Getter
    private FileConfiguration menusConfig;

    public MenuManager(Kits plugin) {
        this.plugin = plugin;
        this.menusFile = new File(plugin.getDataFolder(), "menus.yml");
        reload();
    }

    public void reload() {
        if (!menusFile.exists()) {
            plugin.saveResource("menus.yml", false);
        }
        menusConfig = YamlConfiguration.loadConfiguration(menusFile);
    }
}
