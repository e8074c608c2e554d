/* Stand-in for a Minecraft server with the Bukkit API: not the real server. It holds the command
   map, plugins, permissions from plugin.yml, the console and the online players, and prints every
   message, sound and log line on one PrintStream. Usable in-process: new Server(root, out). */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import standin.Console;

public class Server {
    private final File root;
    private final PrintStream out;
    private final CommandMap commandMap = new CommandMap(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender(this);
    private final Console console = new Console(this);
    private final Map<String, Player> players = new LinkedHashMap<String, Player>(); // lower-case name
    private final Map<String, String> permissionDefaults = new HashMap<String, String>();

    /** root: the server folder (plugins/<name>/ goes under it); out: where everything is printed. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    // Commando finds this method with getDeclaredMethod, so it must stay declared here.
    public CommandMap getCommandMap() {
        return commandMap;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    /** The console that reads stand-in console lines (join, as, click...). */
    public Console getConsole() {
        return console;
    }

    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    public void printStackTrace(Throwable t) {
        synchronized (out) {
            t.printStackTrace(out);
            out.flush();
        }
    }

    /** A logger printing "[name] message" (level shown from WARNING up) and any stack trace. */
    public Logger createLogger(final String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        final SimpleFormatter formatter = new SimpleFormatter();
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String level = r.getLevel().intValue() >= Level.WARNING.intValue() ? r.getLevel().getName() + ": " : "";
                print("[" + name + "] " + level + formatter.formatMessage(r));
                if (r.getThrown() != null) printStackTrace(r.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    /** Reads plugin.yml from the loader, makes the main class, sets it up and calls onLoad. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        URL url = loader.getResource("plugin.yml");
        if (url == null) throw new IllegalArgumentException("no plugin.yml in " + loader);
        Map<?, ?> desc;
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        InputStream in = connection.getInputStream();
        try {
            desc = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        } finally {
            in.close();
        }
        String name = String.valueOf(desc.get("name"));
        String version = String.valueOf(desc.get("version"));
        Object main = desc.get("main");
        if (desc.get("name") == null || main == null) throw new IllegalArgumentException("plugin.yml needs name and main");
        Class<? extends JavaPlugin> type = Class.forName(String.valueOf(main), true, loader).asSubclass(JavaPlugin.class);
        JavaPlugin plugin = type.getDeclaredConstructor().newInstance();
        plugin.setUp(this, name, version, new File(new File(root, "plugins"), name), loader);
        if (desc.get("permissions") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) desc.get("permissions")).entrySet()) {
                Object def = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("default") : null;
                permissionDefaults.put(String.valueOf(e.getKey()).toLowerCase(), def == null ? "op" : String.valueOf(def).toLowerCase());
            }
        }
        pluginManager.addPlugin(plugin);
        plugin.onLoad();
        return plugin;
    }

    /** Enables each loaded plugin that is not enabled yet, printing "Enabled <name> v<version>". */
    public void enablePlugins() {
        for (Plugin p : pluginManager.getPlugins()) {
            if (p.isEnabled()) continue;
            print("[Server] Enabling " + p);
            pluginManager.enablePlugin(p);
            if (p.isEnabled()) print("[Server] Enabled " + p);
        }
    }

    /** Disables the enabled plugins, last loaded first. */
    public void disablePlugins() {
        Plugin[] all = pluginManager.getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            if (!all[i].isEnabled()) continue;
            print("[Server] Disabling " + all[i]);
            pluginManager.disablePlugin(all[i]);
        }
    }

    /** Explicit permissions and "*"; otherwise the plugin.yml default (true; op for ops; not op for
        others); an undeclared permission is held by ops only. */
    public boolean permits(Collection<String> held, boolean op, String permission) {
        if (permission == null) return false;
        String perm = permission.toLowerCase();
        if (held.contains("*") || held.contains(perm)) return true;
        String def = permissionDefaults.get(perm);
        if (def == null) return op;
        return def.equals("true") || (op ? def.equals("op") : def.equals("not op") || def.equals("notop"));
    }

    /** A new online player with those explicit permissions. */
    public Player join(String name, String... permissions) {
        if (players.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is already online");
        Player player = new Player(this, name, Arrays.asList(permissions));
        players.put(name.toLowerCase(), player);
        print("[Server] " + name + " joined the game");
        return player;
    }

    /** Closes the player's inventory, fires PlayerQuitEvent and removes the player. */
    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
        player.setOnline(false);
        print("[Server] " + player.getName() + " left the game");
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<Player>(players.values()));
    }

    public Player getPlayerExact(String name) {
        return name == null ? null : players.get(name.toLowerCase());
    }

    /** Runs a command line (a leading "/" is allowed); false when the command is unknown. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        return commandMap.dispatch(sender, line);
    }

    /** Completions for the last word of the line; null when the command is unknown. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        return commandMap.tabComplete(sender, line);
    }
}
