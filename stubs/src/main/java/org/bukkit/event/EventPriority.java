/* Stand-in for the Bukkit API: handler order, first to last; not the real server. */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
