/* Stand-in for the Bukkit API: what the server and libraries ask of a plugin, not the real server. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    Server getServer();

    String getName();

    Logger getLogger();

    File getDataFolder();

    FileConfiguration getConfig();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
