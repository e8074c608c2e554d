/* Stand-in for the Bukkit API: a named command with aliases that a CommandMap binds; not the real server. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public abstract class Command {
    private final String name;
    private final String description;
    private final String usageMessage;
    private final List<String> aliases;
    private CommandMap commandMap;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description == null ? "" : description;
        this.usageMessage = usageMessage == null ? "/" + name : usageMessage;
        this.aliases = aliases == null ? new ArrayList<String>() : new ArrayList<String>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** By default, the online player names that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        if (sender == null || alias == null || args == null) throw new IllegalArgumentException("null argument");
        List<String> names = new ArrayList<String>();
        for (Player p : sender.getServer().getOnlinePlayers()) names.add(p.getName());
        String last = args.length == 0 ? "" : args[args.length - 1];
        List<String> matches = StringUtil.copyPartialMatches(last, names, new ArrayList<String>());
        Collections.sort(matches, String.CASE_INSENSITIVE_ORDER);
        return matches;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usageMessage;
    }

    /** Marks this command as bound to the map; false when it is bound to another. */
    public boolean register(CommandMap map) {
        if (commandMap != null && commandMap != map) return false;
        commandMap = map;
        return true;
    }

    /** Forgets the binding; false when it was not bound to that map. */
    public boolean unregister(CommandMap map) {
        if (commandMap == null || commandMap != map) return false;
        commandMap = null;
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
