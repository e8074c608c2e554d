/*
 * Converts a text argument to a Double. Completion offers nothing, since any number may be typed.
 */
package dev.elvano.libs.commando.adapter;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class DoubleAdapter implements ArgumentAdapter<Double> {

    @Override
    public Double parse(CommandSender sender, String input) throws IllegalArgumentException {
        try {
            return Double.parseDouble(input.trim());
        } catch (NumberFormatException e) {
            // The message quotes the input exactly as the user typed it.
            throw new IllegalArgumentException("'" + input + "' is not a valid number.");
        }
    }

    @Override
    public List<String> suggest(CommandSender sender, String currentInput) {
        return Collections.emptyList();
    }
}
