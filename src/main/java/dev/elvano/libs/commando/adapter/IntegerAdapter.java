/*
 * Converts a text argument to an Integer. Completion offers nothing, since any number may be
 * typed.
 */
package dev.elvano.libs.commando.adapter;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class IntegerAdapter implements ArgumentAdapter<Integer> {

    @Override
    public Integer parse(CommandSender sender, String input) throws IllegalArgumentException {
        try {
            return Integer.parseInt(input.trim());
        } catch (NumberFormatException e) {
            // The message quotes the input exactly as the user typed it.
            throw new IllegalArgumentException("'" + input + "' is not a valid whole number.");
        }
    }

    @Override
    public List<String> suggest(CommandSender sender, String currentInput) {
        return Collections.emptyList();
    }
}
