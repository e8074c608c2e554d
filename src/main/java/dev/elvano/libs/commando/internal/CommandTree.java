/*
 * Holds one root command and its subcommand routes as a RouteNode tree, and dispatches Bukkit
 * executions and tab completions through that tree. registerRoute walks or creates a node for each
 * token after the root and attaches a RouteHandler whose permission, message, console flag and
 * cooldown fall back to the root annotation's values. execute intercepts "help" unless a real help
 * route exists. Otherwise it descends as far as the arguments match, hands the leftover tokens to
 * that node's handler, and falls back to the help page. The help paginator is built lazily and
 * cached, and any change to routes or to the help handler clears it.
 */
package dev.elvano.libs.commando.internal;

import dev.elvano.libs.commando.Commando;
import dev.elvano.libs.commando.adapter.ArgumentAdapter;
import dev.elvano.libs.commando.annotation.Command;
import dev.elvano.libs.commando.help.HelpEntry;
import dev.elvano.libs.commando.help.HelpPaginator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class CommandTree {
    private final String rootName;
    private final List<String> aliases = new ArrayList<>();
    private final String description;
    private final String usage;
    private final String permission;
    private final String permissionMessage;
    /**
     * Root-level console flag. It is ORed into every route, so true here lets console senders run
     * every route whatever the route's own setting.
     */
    private final boolean console;
    /**
     * Default cooldown for routes whose own cooldown is zero or negative. It is passed unchanged
     * to the cooldown manager.
     */
    private final long cooldown;

    private final Commando framework;
    private final RouteNode rootNode;
    private HelpHandler helpHandler;
    /**
     * Built on first demand by getPaginator and reset to null whenever routes or the help handler
     * change, so the next request rebuilds it.
     */
    private HelpPaginator cachedPaginator;

    public CommandTree(Commando framework, Command annotation, String rootName) {
        this.framework = Objects.requireNonNull(framework, "CommandFramework cannot be null");
        // Lowercased like every node token, so that lookups stay case-insensitive.
        this.rootName = rootName.toLowerCase();
        this.rootNode = new RouteNode(this.rootName, null);

        this.description = annotation.description();
        this.usage = annotation.usage();
        this.permission = annotation.permission();
        this.permissionMessage = annotation.permissionMessage();
        this.console = annotation.console();
        this.cooldown = annotation.cooldown();

        for (String alias : annotation.aliases()) {
            aliases.add(alias.toLowerCase());
        }
    }

    public void registerRoute(String fullPath, Command annotation, Method method, Object instance) {
        // fullPath is expected to start with the root name. For example, "shop buy item" yields
        // tokens [shop, buy, item] and creates nodes buy then item under the root. A path of just
        // "shop" leaves the loop untouched and attaches the handler to the root node itself.
        String[] tokens = fullPath.trim().split("\\s+");
        if (tokens.length == 0) return;

        RouteNode current = rootNode;
        // index 0 is root name; children starts from index 1
        for (int i = 1; i < tokens.length; i++) {
            current = current.getOrCreateChild(tokens[i]);
        }

        // register aliases at the parent level
        for (String alias : annotation.aliases()) {
            // For a subroute, the alias becomes another key in the parent's children map pointing
            // at the same node. A route on the root itself has no parent, so its aliases join the
            // tree's own alias list instead.
            if (current.getParent() != null) {
                current.getParent().addAlias(alias, current);
            } else {
                aliases.add(alias.toLowerCase());
            }
        }

        // per-route permission and console overrides
        String routePermission = !annotation.permission().isEmpty() ? annotation.permission() : permission;
        // An empty route permission or permission message inherits the root's value.
        String routePermMsg = !annotation.permissionMessage().isEmpty() ? annotation.permissionMessage() : permissionMessage;
        // Console access is ORed, so either the route or the root enabling it lets non-players run
        // this route.
        boolean routeConsole = annotation.console() || console;
        // Only a positive route cooldown overrides the root. For example, route 0 with root 5
        // gives 5, and route 3 with root 5 gives 3.
        long routeCooldown = (annotation.cooldown() > 0) ? annotation.cooldown() : cooldown;

        RouteHandler handler = new RouteHandler(
            method,
            instance,
            fullPath,
            routePermission,
            routePermMsg,
            routeConsole,
            routeCooldown,
            annotation.description(),
            annotation.usage()
        );
        // Registering the same path again replaces the earlier handler on that node.
        current.setHandler(handler);
        cachedPaginator = null; // invalidate paginator
    }

    public void setHelpHandler(HelpHandler helpHandler) {
        this.helpHandler = helpHandler;
        this.cachedPaginator = null;
    }

    public void invalidatePaginator() {
        this.cachedPaginator = null;
    }

    /**
     * Entries are collected depth-first in registration order. Without a custom help handler, six
     * entries per page are used.
     */
    public HelpPaginator getPaginator() {
        if (cachedPaginator == null) {
            List<HelpEntry> entries = new ArrayList<>();
            rootNode.collectHelpEntries(entries);
            int perPage = helpHandler != null ? helpHandler.getEntriesPerPage() : 6;
            cachedPaginator = new HelpPaginator(rootName, perPage, entries, framework.getHelpFormat());
        }
        return cachedPaginator;
    }

    /**
     * Always returns true, so Bukkit never prints its own usage text; every failure is reported to
     * the sender directly.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // check for explicit "/root help [page]" intercept
        if (args.length >= 1 && args[0].equalsIgnoreCase("help")) {
            // check if there is a subroute literally named "help"
            RouteNode explicitHelp = rootNode.findChild("help");
            // A "help" node that only serves as a prefix for deeper routes does not block the
            // built-in help; only a handler on that exact node does. A non-numeric page such as
            // "/root help two" shows page 1.
            if (explicitHelp == null || !explicitHelp.hasHandler()) {
                int page = 1;
                if (args.length >= 2) {
                    try {
                        page = Integer.parseInt(args[1]);
                    } catch (NumberFormatException ignored) {
                        page = 1;
                    }
                }
                
                if (helpHandler != null) {
                    // The custom handler receives the same cached paginator and the plugin logger,
                    // which it uses to report its own failures.
                    helpHandler.invoke(sender, getPaginator(), page, framework.getPlugin().getLogger());
                } else {
                    getPaginator().sendHelp(sender, page);
                }
                return true;
            }
        }

        // traverse tree tokens
        RouteNode current = rootNode;
        int matchedTokens = 0;
        // Descends greedily while tokens name children or aliases. For example, "/shop buy diamond
        // 5" stops at buy when diamond is not a child, leaving [diamond, 5] for buy's handler.
        for (int i = 0; i < args.length; i++) {
            RouteNode child = current.findChild(args[i]);
            if (child == null) break;
            current = child;
            matchedTokens++;
        }

        // Unmatched tokens after the deepest matched node become handler arguments. If that node
        // has no handler, shallower nodes are not tried.
        if (current.hasHandler()) {
            String[] remainingArgs = matchedTokens < args.length ? Arrays.copyOfRange(args, matchedTokens, args.length) : new String[0];
            return current.getHandler().execute(sender, label, remainingArgs, framework);
        }

        // if no handler matches and args.length == 0, check if rootNode itself has a default handler
        if (args.length == 0 && rootNode.hasHandler()) {
            return rootNode.getHandler().execute(sender, label, args, framework);
        }

        // check root-level checks (console, permission) before showing the help page
        if (!console && !(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', framework.getPlayerOnlyMessage()));
            return true;
        }
        if (!permission.isEmpty() && !sender.hasPermission(permission)) {
            String permMsg = !permissionMessage.isEmpty() ? permissionMessage : framework.getNoPermissionMessage();
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', permMsg));
            return true;
        }

        // render default paginator as fallback
        getPaginator().sendHelp(sender, 1);
        return true;
    }

    /**
     * args holds every token after the label, and the last one is the partial token being typed.
     * An empty array yields no suggestions.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (args.length == 0) {
            return Collections.emptyList();
        }

        // 1. Determine parent path: tokens before the element being completed
        String[] pathPrefix = args.length > 1 ? Arrays.copyOfRange(args, 0, args.length - 1) : new String[0];
        String tokenToComplete = args[args.length - 1];

        // traverse tree down to parent path prefix
        RouteNode current = rootNode;
        int matched = 0;
        // Only the completed tokens are walked; the token being typed is excluded.
        for (int i = 0; i < pathPrefix.length; i++) {
            RouteNode child = current.findChild(pathPrefix[i]);
            if (child == null) break;
            current = child;
            matched++;
        }

        List<String> suggestions = new ArrayList<>();

        // 2. Suggest child tokens if all tokens in the path prefix were matched
        if (matched == pathPrefix.length) {
            // add subcommands (with sender-based permission and console filters)
            for (RouteNode child : current.getUniqueChildren()) {
                // check if child route allows sender
                if (child.hasHandler()) {
                    RouteHandler h = child.getHandler();
                    if (h.isConsole() || sender instanceof Player) {
                        if (h.getPermission().isEmpty() || sender.hasPermission(h.getPermission())) {
                            suggestions.add(child.getToken());
                            suggestions.addAll(child.getAliases());
                        }
                    }
                } else {
                    suggestions.add(child.getToken());
                    suggestions.addAll(child.getAliases());
                }
            }
            
            // add "help" suggestion if the current node is the root node
            if (current == rootNode && !suggestions.contains("help")) {
                // Offered only at the first position, matching the help intercept in execute, and
                // once, even where a route named help was already offered.
                suggestions.add("help");
            }

            // if the current node itself has a handler, suggest adapter parameter values
            if (current.hasHandler()) {
                List<ParameterResolver> adapters = current.getHandler().getAdapterResolvers();
                // Only the first adapter parameter is used, because with the whole prefix matched
                // the typed token is the first argument after the route.
                if (!adapters.isEmpty()) {
                    ArgumentAdapter<?> adapter = framework.getAdapter(adapters.get(0).getTargetClass());
                    if (adapter != null) {
                        suggestions.addAll(adapter.suggest(sender, tokenToComplete));
                    }
                }
            }
        } else {
            // matched < pathPrefix.length means we are typing parameters of a handler node
            if (current.hasHandler()) {
                // argPos counts the completed tokens that did not match a route, so it indexes the
                // parameter now being typed. For example, prefix [buy, diamond] with only buy
                // matched gives argPos 1, the second adapter parameter.
                int argPos = pathPrefix.length - matched;
                List<ParameterResolver> adapters = current.getHandler().getAdapterResolvers();
                if (argPos >= 0 && argPos < adapters.size()) {
                    ArgumentAdapter<?> adapter = framework.getAdapter(adapters.get(argPos).getTargetClass());
                    if (adapter != null) {
                        suggestions.addAll(adapter.suggest(sender, tokenToComplete));
                    }
                }
            }
        }

        // 3. Suggest pagination numbers if the path prefix is "help"
        if (pathPrefix.length == 1 && pathPrefix[0].equalsIgnoreCase("help")) {
            // Page numbers follow "help" whichever branch ran above. The page total is computed
            // for this sender.
            int totalPages = getPaginator().getTotalPages(sender);
            for (int p = 1; p <= totalPages; p++) {
                suggestions.add(String.valueOf(p));
            }
        }

        // filter partial matches
        List<String> matchedList = new ArrayList<>();
        // Keeps the suggestions that start with the typed token, ignoring case, then sorts them
        // alphabetically.
        StringUtil.copyPartialMatches(tokenToComplete, suggestions, matchedList);
        Collections.sort(matchedList);
        return matchedList;
    }

    public String getRootName() {
        return rootName;
    }

    /**
     * Returns the live list, so aliases that registerRoute adds later are visible through it.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    public RouteNode getRootNode() {
        return rootNode;
    }
}
