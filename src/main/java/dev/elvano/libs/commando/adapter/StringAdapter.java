/*
 * Hands the raw argument text back unchanged, so parsing never throws, and offers no tab
 * completions for the argument.
 */
package dev.elvano.libs.commando.adapter;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class StringAdapter implements ArgumentAdapter<String> {

    @Override
    public String parse(CommandSender sender, String input) throws IllegalArgumentException {
        return input;
    }

    @Override
    public List<String> suggest(CommandSender sender, String currentInput) {
        // Returns the shared immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }
}
