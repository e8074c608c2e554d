/*
 * Converts a text argument to a Boolean and offers tab completions for it. Parsing lowercases the
 * input, then accepts four spellings for true and four for false. Completion filters the fixed
 * "true"/"false" list by the typed prefix.
 */
package dev.elvano.libs.commando.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

public class BooleanAdapter implements ArgumentAdapter<Boolean> {

    private static final List<String> SUGGESTIONS = Arrays.asList("true", "false");

    @Override
    public Boolean parse(CommandSender sender, String input) throws IllegalArgumentException {
        String lower = input.toLowerCase();
        // Comparisons use the lowercased copy, so "YES", "On" and "TRUE" are all accepted.
        if (lower.equals("true") || lower.equals("yes") || lower.equals("on") || lower.equals("1")) {
            return true;
        } else if (lower.equals("false") || lower.equals("no") || lower.equals("off") || lower.equals("0")) {
            return false;
        }
        // Any other text, including an empty string, is rejected. The message quotes the input
        // exactly as the user typed it.
        throw new IllegalArgumentException("'" + input + "' must be true or false.");
    }

    @Override
    public List<String> suggest(CommandSender sender, String currentInput) {
        String lower = currentInput.toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String option : SUGGESTIONS) {
            // Prefix match on the lowercased input: "T" yields only "true", and an empty input
            // yields both options. The aliases yes/no/on/off/1/0 are never suggested.
            if (option.startsWith(lower)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
