/* Stand-in for the Bukkit API: a command that names its plugin, not the real server. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
