/*
 * Adapts a CommandTree to Bukkit's Command type so it can be registered with the server. The
 * tree's name, description, usage and aliases are copied once at construction, and execution and
 * tab completion are forwarded unchanged to the tree.
 */
package dev.elvano.libs.commando.internal;

import java.util.List;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.plugin.Plugin;

public class BukkitCommandWrapper extends Command implements PluginIdentifiableCommand {
    private final Plugin plugin;
    private final CommandTree tree;

    /**
     * Tree metadata is read inside the super call, which runs before the null checks, so a null
     * tree fails there and the message given below is never used.
     */
    public BukkitCommandWrapper(Plugin plugin, CommandTree tree) {
        super(
            tree.getRootName(),
            tree.getDescription(),
            tree.getUsage(),
            tree.getAliases()
        );
        this.plugin = Objects.requireNonNull(plugin, "Plugin cannot be null");
        this.tree = Objects.requireNonNull(tree, "CommandTree cannot be null");
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return tree.execute(sender, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        return tree.tabComplete(sender, alias, args);
    }

    public CommandTree getTree() {
        return tree;
    }
}
