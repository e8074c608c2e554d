/*
 * Runs one registered command method. The constructor classifies every parameter once. execute
 * then checks console access, permission and cooldown in that order, converts the leftover command
 * tokens into method arguments one by one, and invokes the method reflectively. Missing or
 * unparsable arguments are reported to the sender with a usage line. Exceptions from the method
 * are logged and answered with a generic error. Every handled outcome returns true.
 */
package dev.elvano.libs.commando.internal;

import dev.elvano.libs.commando.Commando;
import dev.elvano.libs.commando.adapter.ArgumentAdapter;
import dev.elvano.libs.commando.argument.CommandArgs;
import dev.elvano.libs.commando.cooldown.CooldownManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RouteHandler {
    private final Method method;
    private final Object instance;
    private final List<ParameterResolver> allResolvers = new ArrayList<>();
    /**
     * Holds the parameters filled from typed tokens, meaning adapters and the trailing String[],
     * in declaration order. Used for usage syntax, help entries and tab completion.
     */
    private final List<ParameterResolver> adapterResolvers = new ArrayList<>();

    // metadata inherited or overridden
    private final String fullRoute;
    private final String permission;
    private final String permissionMessage;
    private final boolean console;
    private final long cooldown;
    private final String description;
    private final String usage;

    public RouteHandler(Method method, Object instance, String fullRoute, String permission,
                        String permissionMessage, boolean console, long cooldown,
                        String description, String usage) {
        this.method = method;
        this.instance = instance;
        this.fullRoute = fullRoute;
        // Null metadata becomes an empty string, so later isEmpty checks need no null test.
        this.permission = permission != null ? permission : "";
        this.permissionMessage = permissionMessage != null ? permissionMessage : "";
        this.console = console;
        this.cooldown = cooldown;
        this.description = description != null ? description : "";
        this.usage = usage != null ? usage : "";

        Parameter[] params = method.getParameters();
        for (int i = 0; i < params.length; i++) {
            ParameterResolver resolver = new ParameterResolver(params[i], i);
            allResolvers.add(resolver);
            // Sender, Player and CommandArgs parameters consume no tokens, so they are kept out of
            // the adapter list.
            if (resolver.isAdapter() || resolver.isVarargsString()) {
                adapterResolvers.add(resolver);
            }
        }
    }

    public boolean execute(CommandSender sender, String label, String[] remainingArgs, Commando framework) {
        // check console execution permission
        if (!console && !(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', framework.getPlayerOnlyMessage()));
            return true;
        }

        // check permission
        if (!permission.isEmpty() && !sender.hasPermission(permission)) {
            String permMsg = !permissionMessage.isEmpty() ? permissionMessage : framework.getNoPermissionMessage();
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', permMsg));
            return true;
        }

        // check cooldown
        if (cooldown > 0 && sender instanceof Player) {
            Player player = (Player) sender;
            CooldownManager cdManager = framework.getCooldownManager();
            String cdKey = fullRoute.replace(' ', ':').toLowerCase();
            if (cdManager.isOnCooldown(player.getUniqueId(), cdKey)) {
                long remainingSec = cdManager.getRemainingSeconds(player.getUniqueId(), cdKey);
                double remainingPrecise = cdManager.getRemainingSecondsPrecise(player.getUniqueId(), cdKey);
                String msg = framework.getCooldownMessage()
                        .replace("{seconds}", String.valueOf(remainingSec))
                        .replace("{time}", String.format(Locale.ROOT, "%.1f", remainingPrecise))
                        .replace("{command}", label);
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                return true;
            }
            // The cooldown starts before arguments are parsed, so a call that then fails on a
            // missing or invalid argument still counts as used.
            cdManager.applyCooldown(player.getUniqueId(), cdKey, cooldown);
        }

        // resolve arguments
        Object[] argsToPass = new Object[allResolvers.size()];
        // argIndex is the next unconsumed token in remainingArgs; only adapter and varargs
        // parameters advance it. Tokens still left after every parameter is filled are ignored.
        int argIndex = 0;

        for (int i = 0; i < allResolvers.size(); i++) {
            ParameterResolver resolver = allResolvers.get(i);

            if (resolver.isSender()) {
                argsToPass[i] = sender;
            } else if (resolver.isPlayer()) {
                // Reached when the console flag lets non-players through but the method asks for a
                // Player.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', framework.getPlayerOnlyMessage()));
                    return true;
                }
                argsToPass[i] = sender;
            } else if (resolver.isCommandArgs()) {
                Player player = (sender instanceof Player) ? (Player) sender : null;
                // CommandArgs always receives all remaining tokens, whatever the other parameters
                // consume.
                argsToPass[i] = new CommandArgs(sender, player, label, remainingArgs);
            } else if (resolver.isVarargsString()) {
                // With remainingArgs [a, b, c] and one adapter parameter before it, the varargs
                // gets [b, c]. With nothing left, it gets an empty array, never null.
                String[] rest = argIndex < remainingArgs.length
                        ? Arrays.copyOfRange(remainingArgs, argIndex, remainingArgs.length)
                        : new String[0];
                argsToPass[i] = rest;
                argIndex = remainingArgs.length; // consume all remaining arguments
            } else {
                // type is ADAPTER
                if (argIndex >= remainingArgs.length) {
                    // missing required param
                    String syntax = getUsageSyntax(label);
                    sender.sendMessage(ChatColor.RED + "Missing required argument: <" + resolver.getName() + ">");
                    sender.sendMessage(ChatColor.RED + "Usage: " + syntax);
                    return true;
                }

                String raw = remainingArgs[argIndex];
                // A missing adapter throws out of execute instead of messaging the sender. This
                // happens only when a token is present for that parameter.
                ArgumentAdapter<?> adapter = framework.getAdapter(resolver.getTargetClass());
                if (adapter == null) {
                    throw new IllegalStateException("No ArgumentAdapter registered for type: " + resolver.getTargetClass().getName());
                }

                try {
                    Object parsed = adapter.parse(sender, raw);
                    argsToPass[i] = parsed;
                    argIndex++;
                } catch (IllegalArgumentException e) {
                    String syntax = getUsageSyntax(label);
                    String errorMsg = (e.getMessage() != null) ? e.getMessage() : "Invalid parameter: " + raw;
                    sender.sendMessage(ChatColor.RED + errorMsg);
                    sender.sendMessage(ChatColor.RED + "Usage: " + syntax);
                    return true;
                }
            }
        }

        // invoke method via reflection
        try {
            method.setAccessible(true);
            method.invoke(instance, argsToPass);
            return true;
        } catch (InvocationTargetException e) {
            // Logs the method's own exception, not the reflective wrapper, together with the
            // route.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            framework.getPlugin().getLogger().log(Level.SEVERE, "Exception executing command route: " + fullRoute, cause);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while executing this command.");
            return true;
        } catch (Exception e) {
            framework.getPlugin().getLogger().log(Level.SEVERE, "Failed to invoke command method: " + method.getName(), e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while executing this command.");
            return true;
        }
    }

    /**
     * A custom usage string wins, with {label} replaced by the alias typed and & colour codes
     * translated. Otherwise the usage is built from the route: "shop buy" with parameters item and
     * amount gives "/shop buy <item> <amount>".
     */
    public String getUsageSyntax(String label) {
        if (!usage.isEmpty()) {
            return ChatColor.translateAlternateColorCodes('&', usage.replace("{label}", label));
        }
        StringBuilder sb = new StringBuilder("/").append(fullRoute);
        for (ParameterResolver resolver : adapterResolvers) {
            sb.append(" <").append(resolver.getName()).append(">");
        }
        return sb.toString();
    }

    public List<ParameterResolver> getAdapterResolvers() {
        return adapterResolvers;
    }

    public String getFullRoute() {
        return fullRoute;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isConsole() {
        return console;
    }

    public String getDescription() {
        return description;
    }

    public Method getMethod() {
        return method;
    }

    public Object getInstance() {
        return instance;
    }
}
