/* Stand-in for the Bukkit API: the server's table of commands by label, not the real server. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.util.StringUtil;

public class CommandMap {
    /** Lower-case label (name, alias, prefix:name) to command. Commando reads this field by reflection. */
    protected final Map<String, Command> knownCommands = new HashMap<String, Command>();
    private final Server server;

    public CommandMap(Server server) {
        this.server = server;
    }

    /** Binds name, prefix:name, each alias and prefix:alias, in lower case. */
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim() + ":";
        List<String> labels = new ArrayList<String>(command.getAliases());
        labels.add(0, command.getName());
        for (String label : labels) {
            String l = label.toLowerCase().trim();
            knownCommands.put(l, command);
            knownCommands.put(prefix + l, command);
        }
        command.register(this);
        return true;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }

    /** Runs the line (no leading slash); false when no command has that label. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            server.print("[Server] Unhandled exception executing '" + commandLine + "' in " + command);
            server.printStackTrace(t);
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Completions of the line's last word (labels when it is the only word); null for an unknown label. */
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String[] parts = cmdLine.split(" ", -1);
        if (parts.length == 1) {
            List<String> labels = new ArrayList<String>();
            for (String key : knownCommands.keySet()) {
                if (key.indexOf(':') < 0) labels.add(key);
            }
            List<String> matches = StringUtil.copyPartialMatches(parts[0], labels, new ArrayList<String>());
            Collections.sort(matches);
            return matches;
        }
        Command command = getCommand(parts[0]);
        return command == null ? null : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
