/* Stand-in for the Bukkit API: an event a listener can cancel, not the real server. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
