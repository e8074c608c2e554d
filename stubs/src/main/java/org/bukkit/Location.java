/* Stand-in for the Bukkit API: a position where a sound plays; the stand-in has no world, so it
   holds nothing. Not the real server's Location. */
package org.bukkit;

public class Location {
}
