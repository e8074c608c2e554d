/*
 * Wraps one command invocation: the sender, an optional player view, the label and a private copy
 * of the argument array. It gives bounds-checked access to the arguments, plus helpers for
 * permission checks and colored messages. The constructors copy the array in and getArgs copies it
 * out, so no caller can change the stored arguments. Index lookups return null or an empty string
 * instead of throwing, which lets handlers probe optional arguments without checking the length
 * first.
 */
package dev.elvano.libs.commando.argument;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Represents command arguments passed to a command handler.
 *
 * <p>This class provides access to the command sender, arguments, and various
 * utility methods for working with command input.</p>
 */
public class CommandArgs {

    private final CommandSender sender;
    /**
     * isPlayer and isConsole follow this field, not the sender's runtime type. It is null when the
     * sender is not a player and the three-argument constructor is used.
     */
    private final Player player;
    private final String label;
    private final String[] args;

    public CommandArgs(CommandSender sender, String label, String[] args) {
        // The player view is derived by an instanceof test: a Player sender fills both fields,
        // while any other sender leaves player null.
        this(sender, sender instanceof Player ? (Player) sender : null, label, args);
    }

    public CommandArgs(CommandSender sender, Player player, String label, String[] args) {
        this.sender = Objects.requireNonNull(sender, "CommandSender cannot be null");
        this.player = player;
        this.label = Objects.requireNonNull(label, "Label cannot be null");
        // Cloning shields the stored arguments from later writes to the caller's array. A null
        // array becomes an empty one, so length() returns 0 and getArg returns null instead of
        // failing.
        this.args = args != null ? args.clone() : new String[0];
    }

    /**
     * Get the command sender.
     *
     * @return the sender of this command
     */
    public CommandSender getSender() {
        return sender;
    }

    /**
     * Get the sender as a Player if applicable.
     *
     * @return the Player sender, or null if sender is not a player
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Check if the sender is a player.
     *
     * @return true if sender is a Player
     */
    public boolean isPlayer() {
        return player != null;
    }

    /**
     * Check if the sender is console.
     *
     * @return true if no player is attached to this command
     */
    public boolean isConsole() {
        return player == null;
    }

    /**
     * Get the command label that was used.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get all arguments as an array.
     *
     * @return a copy of the arguments array
     */
    public String[] getArgs() {
        return args.clone();
    }

    /**
     * Get the number of arguments.
     *
     * @return the argument count
     */
    public int length() {
        return args.length;
    }

    /**
     * Check if there are any arguments.
     *
     * @return true if there is at least one argument
     */
    public boolean hasArgs() {
        return args.length > 0;
    }

    /**
     * Get an argument at a specific index.
     *
     * @param index the zero-based index
     * @return the argument, or null if index is out of bounds
     */
    public String getArg(int index) {
        // Out-of-range indices return null rather than throwing. With args ["a","b"], getArg(1) is
        // "b", while getArg(2) and getArg(-1) are both null.
        if (index < 0 || index >= args.length) {
            return null;
        }
        return args[index];
    }

    /**
     * Get an argument at a specific index, or return the default if it doesn't exist.
     *
     * @param index        the zero-based index
     * @param defaultValue the value to return if the argument doesn't exist
     * @return the argument or the default value
     */
    public String getArg(int index, String defaultValue) {
        String value = getArg(index);
        return value != null ? value : defaultValue;
    }

    /**
     * Join all arguments from a starting index using a space delimiter.
     *
     * @param startIndex the starting index (inclusive)
     * @return the joined string
     */
    public String joinArgs(int startIndex) {
        return joinArgs(startIndex, " ");
    }

    /**
     * Join all arguments from a starting index using a custom delimiter.
     *
     * @param startIndex the starting index (inclusive)
     * @param delimiter  the delimiter to use between arguments
     * @return the joined string
     */
    public String joinArgs(int startIndex, String delimiter) {
        // A start index outside the array gives "". With args ["give","Steve","64"], joinArgs(1)
        // gives "Steve 64" and joinArgs(3) gives "".
        if (startIndex < 0 || startIndex >= args.length) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = startIndex; i < args.length; i++) {
            // The delimiter is written only once the builder holds text. As a result, an empty
            // leading argument contributes no delimiter after itself.
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(args[i]);
        }
        return builder.toString();
    }

    /**
     * Check if the sender has a specific permission.
     *
     * @param permission the permission to check
     * @return true if the sender has the permission
     */
    public boolean hasPermission(String permission) {
        // A null or empty permission counts as granted without consulting the sender. Any other
        // value is delegated to the sender's own permission check.
        return permission == null || permission.isEmpty() || sender.hasPermission(permission);
    }

    /**
     * Send a message to the sender with color code support.
     *
     * <p>This method automatically translates color codes using the ampersand ({@code &})
     * as the color char. For example, {@code &a} for green, {@code &c} for red, etc.</p>
     *
     * @param message the message to send (color codes will be translated)
     */
    public void sendMessage(String message) {
        // Null or empty messages are dropped, so no blank chat line is ever sent. '&' codes are
        // converted to section-sign color codes before sending.
        if (message != null && !message.isEmpty()) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * Send a message to the sender with color code support.
     *
     * <p>This method automatically translates color codes using the ampersand ({@code &})
     * as the color char. For example, {@code &a} for green, {@code &c} for red, etc.</p>
     *
     * @param messages the messages to send (color codes will be translated)
     */
    public void sendMessage(String... messages) {
        // Each element goes through the single-string overload, so null or empty elements are
        // skipped one by one and the rest are still sent.
        if (messages != null) {
            for (String message : messages) {
                sendMessage(message);
            }
        }
    }

    @Override
    public String toString() {
        // Prints the sender's name rather than the sender object, together with the full argument
        // list.
        return "CommandArgs{" +
                "sender=" + sender.getName() +
                ", isPlayer=" + isPlayer() +
                ", label='" + label + '\'' +
                ", args=" + Arrays.toString(args) +
                '}';
    }
}
