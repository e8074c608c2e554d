/*
 * Tracks per-player command cooldowns as absolute expiry times in milliseconds. Entries are keyed
 * first by player UUID and then by lowercased command key. applyCooldown stores an expiry, and the
 * query methods compare it with the current clock, deleting entries they find expired, so no
 * background sweep is needed. When registered as a Bukkit listener, it also discards all of a
 * player's entries on quit. Both levels of the map are ConcurrentHashMaps.
 */
package dev.elvano.libs.commando.cooldown;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Manages command cooldowns for players.
 * Expired cooldowns are cleaned up when queried, and player data is removed when they quit.
 */
public class CooldownManager implements Listener {

    // Map<PlayerUUID, Map<CommandKey, ExpiryTimestamp>>
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();

    /**
     * Check if a player is on cooldown for a specific command.
     *
     * @param uuid       the player's UUID
     * @param commandKey the command key (will be converted to lowercase)
     * @return true if the player is on cooldown
     */
    public boolean isOnCooldown(UUID uuid, String commandKey) {
        if (uuid == null || commandKey == null) {
            return false;
        }

        Map<String, Long> userCooldowns = cooldowns.get(uuid);
        if (userCooldowns == null) {
            return false;
        }

        String normalizedKey = commandKey.toLowerCase();
        Long expiry = userCooldowns.get(normalizedKey);
        if (expiry == null) {
            return false;
        }

        // Expiry is exclusive: at exactly the stored millisecond the cooldown is already over.
        // Dropping the last key also drops the player's inner map, so idle players leave no entry
        // behind. Only the expired value is removed, and the inner map only while it is empty, so
        // a cooldown applied meanwhile by another thread stays.
        if (System.currentTimeMillis() >= expiry) {
            // Clean up expired cooldown
            userCooldowns.remove(normalizedKey, expiry);
            cooldowns.computeIfPresent(uuid, (key, map) -> map.isEmpty() ? null : map);
            return false;
        }

        return true;
    }

    /**
     * Get the remaining cooldown time in milliseconds.
     *
     * @param uuid       the player's UUID
     * @param commandKey the command key (will be converted to lowercase)
     * @return remaining time in milliseconds, or 0 if not on cooldown
     */
    public long getRemainingMillis(UUID uuid, String commandKey) {
        if (uuid == null || commandKey == null) {
            return 0;
        }

        Map<String, Long> userCooldowns = cooldowns.get(uuid);
        if (userCooldowns == null) {
            return 0;
        }

        Long expiry = userCooldowns.get(commandKey.toLowerCase());
        if (expiry == null) {
            return 0;
        }

        // An expired key is removed here too. Unlike isOnCooldown, this path leaves the player's
        // inner map in place even when it becomes empty.
        long remaining = expiry - System.currentTimeMillis();
        if (remaining <= 0) {
            // Clean up expired cooldown
            userCooldowns.remove(commandKey.toLowerCase(), expiry);
            return 0;
        }

        return remaining;
    }

    /**
     * Get the remaining cooldown time in seconds (rounded up).
     *
     * @param uuid       the player's UUID
     * @param commandKey the command key (will be converted to lowercase)
     * @return remaining time in seconds, or 0 if not on cooldown
     */
    public long getRemainingSeconds(UUID uuid, String commandKey) {
        long millis = getRemainingMillis(uuid, commandKey);
        // Integer ceiling division: 1 ms gives 1 s, 1000 ms gives 1 s, 1001 ms gives 2 s, and 0
        // stays 0.
        return (millis + 999) / 1000; // Round up to nearest second
    }

    /**
     * Get the remaining cooldown time in seconds with one decimal place.
     *
     * @param uuid       the player's UUID
     * @param commandKey the command key (will be converted to lowercase)
     * @return remaining time in seconds with one decimal place, or 0.0 if not on cooldown
     */
    public double getRemainingSecondsPrecise(UUID uuid, String commandKey) {
        long millis = getRemainingMillis(uuid, commandKey);
        // Rounds up to tenths of a second: 1234 ms becomes ceil(12.34) = 13, then 1.3 s. No
        // cooldown gives 0.0.
        return Math.max(0, Math.ceil(millis / 100.0) / 10.0); // Round up to one decimal
    }

    /**
     * Apply a cooldown for a player on a specific command.
     *
     * @param uuid            the player's UUID
     * @param commandKey      the command key (will be converted to lowercase)
     * @param durationSeconds the cooldown duration in seconds
     */
    public void applyCooldown(UUID uuid, String commandKey, long durationSeconds) {
        // A zero or negative duration does nothing, so any cooldown already running for that key
        // is left untouched.
        if (uuid == null || commandKey == null || durationSeconds <= 0) {
            return;
        }

        // A duration of 5 seconds stores now + 5000 ms.
        long expiryTime = System.currentTimeMillis() + (durationSeconds * 1000);
        // The player's inner map is created lazily on first use. put replaces any earlier expiry,
        // so applying a cooldown again restarts it from now rather than extending it. The put runs
        // inside compute, so a cleanup that drops an empty inner map cannot detach it meanwhile.
        cooldowns.compute(uuid, (k, map) -> {
            Map<String, Long> userCooldowns = map != null ? map : new ConcurrentHashMap<>();
            userCooldowns.put(commandKey.toLowerCase(), expiryTime);
            return userCooldowns;
        });
    }

    /**
     * Remove a specific cooldown for a player.
     *
     * @param uuid       the player's UUID
     * @param commandKey the command key (will be converted to lowercase)
     */
    public void removeCooldown(UUID uuid, String commandKey) {
        if (uuid == null || commandKey == null) {
            return;
        }

        Map<String, Long> userCooldowns = cooldowns.get(uuid);
        if (userCooldowns != null) {
            // Only the single key is removed. The player's inner map stays even if this leaves it
            // empty.
            userCooldowns.remove(commandKey.toLowerCase());
        }
    }

    /**
     * Clear all cooldowns for a player.
     *
     * @param uuid the player's UUID
     */
    public void clear(UUID uuid) {
        if (uuid != null) {
            cooldowns.remove(uuid);
        }
    }

    /**
     * Clear all cooldowns.
     */
    public void clearAll() {
        cooldowns.clear();
    }

    /**
     * Automatically clean up player data when they quit.
     *
     * @param event the PlayerQuitEvent
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Runs at MONITOR priority and wipes every cooldown of the quitting player, so a player
        // who rejoins starts with none.
        clear(event.getPlayer().getUniqueId());
    }
}
