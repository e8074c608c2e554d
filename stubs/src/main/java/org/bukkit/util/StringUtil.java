/* Stand-in for the Bukkit API: prefix matching for tab completion, not the real server. */
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {
    }

    /** Adds each original that starts with token, ignoring case, and returns the collection. */
    public static <T extends Collection<String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        if (token == null || originals == null || collection == null) {
            throw new IllegalArgumentException("token, originals and collection cannot be null");
        }
        for (String s : originals) {
            if (startsWithIgnoreCase(s, token)) collection.add(s);
        }
        return collection;
    }

    public static boolean startsWithIgnoreCase(String string, String prefix) {
        if (string == null || prefix == null) throw new IllegalArgumentException("Cannot check a null string");
        return string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
