/* Stand-in for the Bukkit API: someone who runs commands and gets messages; not the real server.
   Every received message is kept (raw, with colour codes) and printed on the server's output. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;

public abstract class CommandSender {
    private final Server server;
    private final List<String> messages = new ArrayList<String>();

    protected CommandSender(Server server) {
        this.server = server;
    }

    public abstract String getName();

    public abstract boolean hasPermission(String permission);

    public Server getServer() {
        return server;
    }

    public void sendMessage(String message) {
        if (message == null) return;
        messages.add(message);
        for (String line : ChatColor.stripColor(message).split("\n", -1)) {
            server.print("[" + outputLabel() + "] " + line);
        }
    }

    public void sendMessage(String[] lines) {
        for (String line : lines) sendMessage(line);
    }

    /** Every message received so far, raw with its colour codes (a live list; clear() it freely). */
    public List<String> getMessages() {
        return messages;
    }

    protected String outputLabel() {
        return getName();
    }
}
