/* Stand-in for the Bukkit API: the 1.8 sound names Kits plays, not the real server. */
package org.bukkit;

public enum Sound {
    CLICK, ORB_PICKUP, VILLAGER_NO, CHEST_OPEN, SPLASH, DRINK, LEVEL_UP, CHEST_CLOSE,
    ITEM_PICKUP, ITEM_BREAK
}
