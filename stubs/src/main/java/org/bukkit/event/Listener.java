/* Stand-in for the Bukkit API: marks a class whose @EventHandler methods receive events; not the real server. */
package org.bukkit.event;

public interface Listener {
}
