/*
 * Invokes a user-supplied help method reflectively, filling each of its parameters by exact type
 * with the sender, the paginator or the requested page number. If the call fails for any reason,
 * the failure is logged and the default paginator output is shown instead.
 */
package dev.elvano.libs.commando.internal;

import dev.elvano.libs.commando.annotation.Help;
import dev.elvano.libs.commando.help.HelpPaginator;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HelpHandler {
    private final Method method;
    private final Object instance;
    /**
     * Page size that CommandTree.getPaginator uses while this handler is set.
     */
    private final int entriesPerPage;

    public HelpHandler(Method method, Object instance, Help annotation) {
        this.method = method;
        this.instance = instance;
        this.entriesPerPage = annotation.entriesPerPage();
    }

    public void invoke(CommandSender sender, HelpPaginator paginator, int page, Logger logger) {
        try {
            method.setAccessible(true);
            Class<?>[] paramTypes = method.getParameterTypes();
            Object[] args = new Object[paramTypes.length];

            // Types are matched exactly. A parameter of any other type, including other supertypes
            // of the sender, is left null.
            for (int i = 0; i < paramTypes.length; i++) {
                Class<?> type = paramTypes[i];
                if (type.equals(CommandSender.class)) {
                    args[i] = sender;
                } else if (type.equals(Player.class)) {
                    // A non-player sender gets a fixed red message, and the method is not called
                    // when it declares a Player parameter.
                    if (!(sender instanceof Player)) {
                        sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                        return;
                    }
                    args[i] = sender;
                } else if (type.equals(HelpPaginator.class)) {
                    args[i] = paginator;
                } else if (type.equals(int.class) || type.equals(Integer.class)) {
                    args[i] = page;
                }
            }
            method.invoke(instance, args);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to invoke custom @Help handler " + method.getName(), e);
            // fallback
            paginator.sendHelp(sender, page);
        }
    }

    public int getEntriesPerPage() {
        return entriesPerPage;
    }

    public Method getMethod() {
        return method;
    }

    public Object getInstance() {
        return instance;
    }
}
