/* Stand-in for the Bukkit API: the server console, which holds every permission; not the real server. */
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender extends CommandSender {

    public ConsoleCommandSender(Server server) {
        super(server);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    public boolean isOp() {
        return true;
    }

    @Override
    protected String outputLabel() {
        return "console";
    }
}
