/*
 * Discovers annotated command methods on handler objects, groups them into one CommandTree per
 * root word, and binds each tree into the server's command map through a BukkitCommandWrapper. The
 * constructor resolves the command map and its knownCommands table by reflection, registers the
 * cooldown listener and the built-in argument adapters, so it must run before any register call.
 * register turns class and method routes into full routes, and every root it touches is re-bound,
 * replacing any earlier wrapper. The shared help format lives here, and each change to it
 * invalidates the cached paginators of all trees.
 */
package dev.elvano.libs.commando;

import dev.elvano.libs.commando.adapter.ArgumentAdapter;
import dev.elvano.libs.commando.adapter.BooleanAdapter;
import dev.elvano.libs.commando.adapter.DoubleAdapter;
import dev.elvano.libs.commando.adapter.IntegerAdapter;
import dev.elvano.libs.commando.adapter.PlayerAdapter;
import dev.elvano.libs.commando.adapter.StringAdapter;
import dev.elvano.libs.commando.annotation.Default;
import dev.elvano.libs.commando.annotation.Help;
import dev.elvano.libs.commando.cooldown.CooldownManager;
import dev.elvano.libs.commando.help.HelpFormat;
import dev.elvano.libs.commando.internal.BukkitCommandWrapper;
import dev.elvano.libs.commando.internal.CommandTree;
import dev.elvano.libs.commando.internal.HelpHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * The central framework controller for registering and managing command trees, command maps, and adapters.
 */
public class Commando {

    private final Plugin plugin;
    private final CooldownManager cooldownManager;
    private final CommandMap commandMap;
    /**
     * The server's name-to-command table reached by reflection; null when it could not be found,
     * in which case unregister only drops the local wrapper entry.
     */
    private final Map<String, Command> knownCommands;
    /**
     * Keyed by exact class; getAdapter layers primitive/wrapper and supertype fallbacks on top of
     * this.
     */
    private final Map<Class<?>, ArgumentAdapter<?>> adapters = new HashMap<>();
    /**
     * Keyed by lower-cased root word; trees persist across register calls, so several handler
     * classes can add routes to the same root.
     */
    private final Map<String, CommandTree> trees = new HashMap<String, CommandTree>();
    /**
     * Wrappers currently bound to the command map, keyed by lower-cased root word, so unregister
     * can find each one's aliases.
     */
    private final Map<String, BukkitCommandWrapper> registeredWrappers = new HashMap<String, BukkitCommandWrapper>();
    /**
     * These message setters accept any value, including null, and return this for chaining.
     */
    private String playerOnlyMessage = "&cThis command can only be executed by players.";
    private String noPermissionMessage = "&cYou do not have permission to execute this command.";
    private String cooldownMessage = "&cPlease wait {seconds}s before using this command again.";
    private HelpFormat helpFormat = HelpFormat.defaultFormat();

    /**
     * Initializes the Commando framework.
     *
     * @param plugin the parent plugin instance
     */
    public Commando(Plugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "Plugin cannot be null");
        this.cooldownManager = new CooldownManager();
        
        // The cooldown manager is registered as an event listener
        this.plugin.getServer().getPluginManager().registerEvents(cooldownManager, this.plugin);

        // Throws IllegalStateException when every lookup fails, so construction fails as a whole.
        this.commandMap = resolveCommandMap();
        // Must follow resolveCommandMap because it reads a field of that map.
        this.knownCommands = resolveKnownCommands(commandMap);

        registerDefaultAdapters();
    }

    private void registerDefaultAdapters() {
        // Primitive and wrapper classes are registered separately; registerAdapter overwrites by
        // class, so callers can replace any default afterwards.
        registerAdapter(String.class, new StringAdapter());
        registerAdapter(Integer.class, new IntegerAdapter());
        registerAdapter(int.class, new IntegerAdapter());
        registerAdapter(Double.class, new DoubleAdapter());
        registerAdapter(double.class, new DoubleAdapter());
        registerAdapter(Boolean.class, new BooleanAdapter());
        registerAdapter(boolean.class, new BooleanAdapter());
        registerAdapter(Player.class, new PlayerAdapter());
    }

    /**
     * Registers an argument adapter for a given class type.
     *
     * @param type    target class
     * @param adapter adapter implementation
     * @param <T>     target type
     * @return this instance (fluent API)
     */
    public <T> Commando registerAdapter(Class<T> type, ArgumentAdapter<T> adapter) {
        Objects.requireNonNull(type, "Type cannot be null");
        Objects.requireNonNull(adapter, "Adapter cannot be null");
        // A second registration for the same class replaces the first.
        adapters.put(type, adapter);
        return this;
    }

    /**
     * Retrieves the registered argument adapter for a given type.
     *
     * @param type target class
     * @return registered adapter or null if none exists
     */
    public ArgumentAdapter<?> getAdapter(Class<?> type) {
        if (type == null) return null;
        
        ArgumentAdapter<?> adapter = adapters.get(type);
        if (adapter != null) {
            return adapter;
        }

        // Fall back between primitive and wrapper types
        if (type.equals(int.class)) return adapters.get(Integer.class);
        if (type.equals(Integer.class)) return adapters.get(int.class);
        if (type.equals(double.class)) return adapters.get(Double.class);
        if (type.equals(Double.class)) return adapters.get(double.class);
        if (type.equals(boolean.class)) return adapters.get(Boolean.class);
        if (type.equals(Boolean.class)) return adapters.get(boolean.class);

        // Superclass/Interface loop backup
        for (Map.Entry<Class<?>, ArgumentAdapter<?>> entry : adapters.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Registers one or multiple command classes containing annotations.
     *
     * @param commandInstances instances of classes containing command methods
     */
    public void register(Object... commandInstances) {
        // A null array is ignored, but a null element still reaches register(Object) and throws.
        if (commandInstances == null) return;
        for (Object instance : commandInstances) {
            register(instance);
        }
    }

    /**
     * Scans and registers a single command instance class.
     *
     * @param commandInstance instance of a command class
     */
    public void register(Object commandInstance) {
        Objects.requireNonNull(commandInstance, "Command instance cannot be null");

        Class<?> clazz = commandInstance.getClass();
        dev.elvano.libs.commando.annotation.Command classAnno = clazz.getAnnotation(dev.elvano.libs.commando.annotation.Command.class);
        
        String classRoute = null;
        if (classAnno != null) {
            // name takes precedence over value; an empty result means the class has no route,
            // which makes @Default methods an error and requires every @Command method to carry
            // its own route.
            classRoute = classAnno.name().isEmpty() ? classAnno.value() : classAnno.name();
            if (classRoute.isEmpty()) {
                classRoute = null;
            }
        }

        // Collects each root word this instance touches so every affected tree is bound once after
        // scanning.
        Set<String> touchedRoots = new HashSet<String>();

        // Scan all declared methods for command-related annotations
        for (Method method : clazz.getDeclaredMethods()) {
            // getDeclaredMethods sees only methods declared on the instance's own class, so
            // annotated methods inherited from a superclass are not registered. A method may carry
            // @Command, @Default and @Help together; each block runs independently.
            if (method.isAnnotationPresent(dev.elvano.libs.commando.annotation.Command.class)) {
                dev.elvano.libs.commando.annotation.Command methodAnno = method.getAnnotation(dev.elvano.libs.commando.annotation.Command.class);
                String methodRoute = methodAnno.name().isEmpty() ? methodAnno.value() : methodAnno.name();
                
                // With class route "kit": method "" gives "kit", "create" gives "kit create", and
                // "kit create" or "KIT" is kept as written because it already starts with the
                // class route, compared without case.
                String fullRoute;
                if (classRoute != null) {
                    if (methodRoute.isEmpty()) {
                        fullRoute = classRoute;
                    } else if (methodRoute.equalsIgnoreCase(classRoute) || methodRoute.toLowerCase().startsWith(classRoute.toLowerCase() + " ")) {
                        fullRoute = methodRoute;
                    } else {
                        fullRoute = classRoute + " " + methodRoute;
                    }
                } else {
                    if (methodRoute.isEmpty()) {
                        throw new IllegalArgumentException("Method " + method.getName() + " in " + clazz.getName() + " is missing a route path in @Command.");
                    }
                    fullRoute = methodRoute;
                }

                // The root word is the first whitespace-separated token, lower-cased; e.g. "Kit
                // create" goes to tree "kit".
                String rootToken = fullRoute.trim().split("\\s+")[0].toLowerCase();
                // Only the class annotation present when a tree is first created sets its root
                // settings; a method's own settings stay on its route, whatever order the methods
                // come in. Later handlers for that root reuse the existing tree.
                CommandTree tree = getOrCreateTree(rootToken, classAnno);
                tree.registerRoute(fullRoute, methodAnno, method, commandInstance);
                touchedRoots.add(rootToken);
            }

            if (method.isAnnotationPresent(Default.class)) {
                if (classRoute == null) {
                    throw new IllegalArgumentException("@Default method " + method.getName() + " in " + clazz.getName() + " requires a class-level @Command annotation to establish the root command context.");
                }
                String rootToken = classRoute.trim().split("\\s+")[0].toLowerCase();
                CommandTree tree = getOrCreateTree(rootToken, classAnno);

                Default defAnno = method.getAnnotation(Default.class);
                // The @Default method is routed at the bare class route, with a command merged
                // from both annotations by createSyntheticCommand.
                tree.registerRoute(classRoute, createSyntheticCommand(defAnno, classAnno), method, commandInstance);
                touchedRoots.add(rootToken);
            }

            if (method.isAnnotationPresent(Help.class)) {
                Help helpAnno = method.getAnnotation(Help.class);
                // The help root comes from @Help's command value, not the class route; classAnno
                // may be null here, and a newly created tree then gets the empty annotation from
                // createEmptyCommand.
                String rootToken = helpAnno.command().trim().split("\\s+")[0].toLowerCase();
                CommandTree tree = getOrCreateTree(rootToken, classAnno);
                tree.setHelpHandler(new HelpHandler(method, commandInstance, helpAnno));
                touchedRoots.add(rootToken);
            }
        }

        // Edge Case: If the class has a route but had no handled sub-methods or defaults, we still register the root command structure!
        if (touchedRoots.isEmpty() && classRoute != null) {
            // The resulting tree has no routes yet but is still bound below.
            String rootToken = classRoute.trim().split("\\s+")[0].toLowerCase();
            getOrCreateTree(rootToken, classAnno);
            touchedRoots.add(rootToken);
        }

        // Dynamically bind the trees into the server dynamic CommandMap
        for (String root : touchedRoots) {
            // Binding builds a new wrapper over the whole tree, so routes added earlier by other
            // instances are served by it too.
            CommandTree tree = trees.get(root);
            if (tree != null) {
                bindToBukkit(tree);
            }
        }
    }

    private CommandTree getOrCreateTree(String rootName, dev.elvano.libs.commando.annotation.Command fallbackAnno) {
        // Lower-casing here as well means mixed-case callers still share one tree.
        String lower = rootName.toLowerCase();
        CommandTree tree = trees.get(lower);
        if (tree == null) {
            dev.elvano.libs.commando.annotation.Command anno = fallbackAnno;
            if (anno == null) {
                // Create non-null dummy annotation if missing
                anno = createEmptyCommand(rootName);
            }
            tree = new CommandTree(this, anno, lower);
            trees.put(lower, tree);
        }
        return tree;
    }

    private void bindToBukkit(CommandTree tree) {
        String root = tree.getRootName();
        unregister(root); // Clear previous registration
        // A new wrapper is built on every bind; the previous one was removed from the map by the
        // unregister call above.
        BukkitCommandWrapper wrapper = new BukkitCommandWrapper(plugin, tree);
        // The lower-cased plugin name is the fallback prefix, which is why unregister also removes
        // the "plugin:name" keys.
        commandMap.register(plugin.getName().toLowerCase(), wrapper);
        registeredWrappers.put(root, wrapper);
    }

    /**
     * Safely unregisters a command tree from Bukkit's CommandMap via reflection.
     *
     * @param commandName root command name
     */
    public void unregister(String commandName) {
        if (commandName == null) return;
        String lower = commandName.toLowerCase();

        // The wrapper entry is dropped even when knownCommands is null, but then nothing is
        // removed from the server map and the wrapper's unregister is not called.
        BukkitCommandWrapper wrapper = registeredWrappers.remove(lower);
        if (knownCommands != null) {
            knownCommands.remove(lower);
            knownCommands.remove(plugin.getName().toLowerCase() + ":" + lower);

            if (wrapper != null) {
                // Aliases come from the old wrapper, so they are cleared only when this instance
                // had bound that root.
                for (String alias : wrapper.getAliases()) {
                    knownCommands.remove(alias.toLowerCase());
                    knownCommands.remove(plugin.getName().toLowerCase() + ":" + alias.toLowerCase());
                }
                wrapper.unregister(commandMap);
            }
        }
    }

    /**
     * Clears all registered structures, trees, and commands safely without a server reload.
     */
    public void unregisterAll() {
        // Iterates a copy of the keys because unregister removes entries from registeredWrappers
        // inside the loop.
        for (String root : new ArrayList<String>(registeredWrappers.keySet())) {
            unregister(root);
        }
        registeredWrappers.clear();
        // Clearing trees means a later register starts from empty trees rather than adding to old
        // routes.
        trees.clear();
        cooldownManager.clearAll();
    }

    /**
     * Used when a new tree has no class annotation: name and value are
     * the root word, everything else empty, console() false and cooldown zero.
     */
    private dev.elvano.libs.commando.annotation.Command createEmptyCommand(String name) {
        return new dev.elvano.libs.commando.annotation.Command() {
            @Override public Class<? extends Annotation> annotationType() { return dev.elvano.libs.commando.annotation.Command.class; }
            @Override public String name() { return name; }
            @Override public String value() { return name; }
            @Override public String[] aliases() { return new String[0]; }
            @Override public String permission() { return ""; }
            @Override public String permissionMessage() { return ""; }
            @Override public String description() { return ""; }
            @Override public String usage() { return ""; }
            @Override public boolean console() { return false; }
            @Override public long cooldown() { return 0L; }
        };
    }

    private dev.elvano.libs.commando.annotation.Command createSyntheticCommand(Default defAnno, dev.elvano.libs.commando.annotation.Command classAnno) {
        return new dev.elvano.libs.commando.annotation.Command() {
            @Override public Class<? extends Annotation> annotationType() { return dev.elvano.libs.commando.annotation.Command.class; }
            @Override public String name() { return classAnno != null ? classAnno.name() : ""; }
            @Override public String value() { return classAnno != null ? classAnno.value() : ""; }
            @Override public String[] aliases() { return new String[0]; }
            @Override public String permission() {
                return !defAnno.permission().isEmpty() ? defAnno.permission() : (classAnno != null ? classAnno.permission() : "");
            }
            @Override public String permissionMessage() {
                return !defAnno.permissionMessage().isEmpty() ? defAnno.permissionMessage() : (classAnno != null ? classAnno.permissionMessage() : "");
            }
            @Override public String description() { return classAnno != null ? classAnno.description() : ""; }
            @Override public String usage() { return classAnno != null ? classAnno.usage() : ""; }
            @Override public boolean console() { return defAnno.console() || (classAnno != null && classAnno.console()); }
            @Override public long cooldown() {
                return defAnno.cooldown() > 0 ? defAnno.cooldown() : (classAnno != null ? classAnno.cooldown() : 0L);
            }
        };
    }

    private CommandMap resolveCommandMap() {
        Server server = plugin.getServer();
        try {
            // getDeclaredMethod and getDeclaredField look only at the runtime class itself, not
            // its superclasses.
            Method method = server.getClass().getDeclaredMethod("getCommandMap");
            method.setAccessible(true);
            return (CommandMap) method.invoke(server);
        } catch (Exception e) {
            try {
                // Second attempt: a commandMap field on the server object.
                Field field = server.getClass().getDeclaredField("commandMap");
                field.setAccessible(true);
                return (CommandMap) field.get(server);
            } catch (Exception ex) {
                try {
                    // Last attempt: a commandMap field on the plugin manager.
                    PluginManager pm = server.getPluginManager();
                    Field field = pm.getClass().getDeclaredField("commandMap");
                    field.setAccessible(true);
                    return (CommandMap) field.get(pm);
                } catch (Exception exc) {
                    throw new IllegalStateException("Failed to resolve Bukkit CommandMap via reflection", exc);
                }
            }
        }
    }

    private Map<String, Command> resolveKnownCommands(CommandMap map) {
        if (map == null) return null;
        Class<?> current = map.getClass();
        // Walks up from the map's runtime class because knownCommands may be declared on a
        // superclass; returns null once Object is reached without finding it.
        while (current != null && current != Object.class) {
            try {
                Field field = current.getDeclaredField("knownCommands");
                field.setAccessible(true);
                // The returned map is the server's own table, so removals in unregister act on it
                // directly.
                return (Map<String, Command>) field.get(map);
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Gets the parent plugin instance.
     *
     * @return plugin
     */
    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * Gets the cooldown manager.
     *
     * @return cooldown manager
     */
    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    /**
     * Gets the resolved Bukkit command map.
     *
     * @return command map object
     */
    public CommandMap getCommandMap() {
        return commandMap;
    }

    /**
     * Gets the registry of wrapped commands.
     *
     * @return unmodifiable map registry
     */
    public Map<String, BukkitCommandWrapper> getRegisteredWrappers() {
        // A read-only view, so later binds and unregisters show through it.
        return Collections.unmodifiableMap(registeredWrappers);
    }

    public String getPlayerOnlyMessage() {
        return playerOnlyMessage;
    }

    public Commando setPlayerOnlyMessage(String playerOnlyMessage) {
        this.playerOnlyMessage = playerOnlyMessage;
        return this;
    }

    public String getNoPermissionMessage() {
        return noPermissionMessage;
    }

    public Commando setNoPermissionMessage(String noPermissionMessage) {
        this.noPermissionMessage = noPermissionMessage;
        return this;
    }

    public String getCooldownMessage() {
        return cooldownMessage;
    }

    public Commando setCooldownMessage(String cooldownMessage) {
        this.cooldownMessage = cooldownMessage;
        return this;
    }

    private void invalidateAllPaginators() {
        // Every tree drops its cached paginator so the next help page is built with the current
        // format.
        for (CommandTree tree : trees.values()) {
            tree.invalidatePaginator();
        }
    }

    public HelpFormat getHelpFormat() {
        return helpFormat;
    }

    /**
     * The paginator-named methods return or delegate to the same help format.
     */
    public HelpFormat getPaginatorFormat() {
        return helpFormat;
    }

    public Commando setHelpFormat(HelpFormat helpFormat) {
        // null restores the default format instead of being stored.
        this.helpFormat = helpFormat != null ? helpFormat : HelpFormat.defaultFormat();
        invalidateAllPaginators();
        return this;
    }

    public Commando setPaginatorFormat(HelpFormat helpFormat) {
        return setHelpFormat(helpFormat);
    }

    public Commando setHelpFormat(String header, String entry, String footer) {
        return setHelpFormat(new HelpFormat(header, entry, footer));
    }

    public Commando setPaginatorFormat(String header, String entry, String footer) {
        return setHelpFormat(header, entry, footer);
    }

    public Commando setHelpFormat(String header, String entry, String footer, String emptyMessage) {
        return setHelpFormat(new HelpFormat(header, entry, footer, emptyMessage));
    }

    public Commando setPaginatorFormat(String header, String entry, String footer, String emptyMessage) {
        return setHelpFormat(header, entry, footer, emptyMessage);
    }

    public Commando setHelpHeaderFormat(String... header) {
        // Replaces only the header, keeping entry, footer and empty message from the current
        // format.
        helpFormat = helpFormat.toBuilder().header(header).build();
        invalidateAllPaginators();
        return this;
    }

    public Commando setPaginatorHeaderFormat(String... header) {
        return setHelpHeaderFormat(header);
    }

    public Commando setHelpEntryFormat(String entry) {
        helpFormat = helpFormat.toBuilder().entry(entry).build();
        invalidateAllPaginators();
        return this;
    }

    public Commando setPaginatorEntryFormat(String entry) {
        return setHelpEntryFormat(entry);
    }

    public Commando setHelpFooterFormat(String... footer) {
        helpFormat = helpFormat.toBuilder().footer(footer).build();
        invalidateAllPaginators();
        return this;
    }

    public Commando setPaginatorFooterFormat(String... footer) {
        return setHelpFooterFormat(footer);
    }

    public Commando setHelpEmptyMessage(String... emptyMessage) {
        helpFormat = helpFormat.toBuilder().emptyMessage(emptyMessage).build();
        invalidateAllPaginators();
        return this;
    }

    public Commando setPaginatorEmptyMessage(String... emptyMessage) {
        return setHelpEmptyMessage(emptyMessage);
    }
}
