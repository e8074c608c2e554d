/* Stand-in for the Bukkit API: the base of all events, not the real server. */
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
