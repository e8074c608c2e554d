package dev.elvano.libs.commando.adapter;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Interface for adapters that convert string arguments to typed values and provide tab completion.
 *
 * @param <T> the type this adapter converts to
 */
public interface ArgumentAdapter<T> {

    /**
     * Parse the input string to the type T.
     *
     * @param sender the command sender
     * @param input  the input string
     * @return the parsed value
     * @throws IllegalArgumentException if parsing fails
     */
    T parse(CommandSender sender, String input) throws IllegalArgumentException;

    /**
     * Get tab completion suggestions for the current input.
     *
     * @param sender       the command sender
     * @param currentInput the current input string
     * @return a list of suggestions
     */
    List<String> suggest(CommandSender sender, String currentInput);
}
