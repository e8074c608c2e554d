/*
 * Converts a text argument to the online Player of that name, ignoring case, and offers the names
 * of online players that start with the typed text.
 */
package dev.elvano.libs.commando.adapter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerAdapter implements ArgumentAdapter<Player> {

    @Override
    public Player parse(CommandSender sender, String input) throws IllegalArgumentException {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(input)) {
                return player;
            }
        }
        // Offline and unknown names are both rejected; the message quotes the input as typed.
        throw new IllegalArgumentException("Player '" + input + "' is not online.");
    }

    @Override
    public List<String> suggest(CommandSender sender, String currentInput) {
        String lower = currentInput == null ? "" : currentInput.toLowerCase();
        List<String> matches = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(lower)) {
                matches.add(player.getName());
            }
        }
        return matches;
    }
}
