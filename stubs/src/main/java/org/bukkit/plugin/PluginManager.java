/* Stand-in for the Bukkit API: holds the plugins and delivers events to @EventHandler methods in
   priority order (LOWEST first, MONITOR last); not the real server. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    private final List<Registration> registrations = new ArrayList<Registration>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Bukkit looks plugins up by exact, case-sensitive name. Here any capitalisation of the name
     * matches.
     */
    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /** Runs onEnable; when it throws, the error is printed and the plugin is disabled again. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.print("[Server] Error occurred while enabling " + plugin.getName());
            server.printStackTrace(t);
            disablePlugin(plugin);
        }
    }

    /** Runs onDisable and drops the plugin's listeners. */
    public void disablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.print("[Server] Error occurred while disabling " + plugin.getName());
            server.printStackTrace(t);
        }
        unregisterEvents(plugin);
    }

    /** Every public or declared method with @EventHandler and one Event parameter is registered. */
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses to register listeners for a plugin that is not enabled. Here no such
        // check is made, so registering before enabling works.
        if (listener == null || plugin == null) throw new IllegalArgumentException("listener and plugin cannot be null");
        Set<Method> methods = new LinkedHashSet<Method>();
        Collections.addAll(methods, listener.getClass().getMethods());
        Collections.addAll(methods, listener.getClass().getDeclaredMethods());
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.print("[Server] " + plugin.getName() + " has an invalid @EventHandler " + m);
                continue;
            }
            m.setAccessible(true);
            registrations.add(new Registration(listener, m, (Class<? extends Event>) params[0], eh, plugin));
        }
    }

    public void unregisterEvents(Plugin plugin) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).plugin == plugin) registrations.remove(i);
        }
    }

    public void callEvent(Event event) {
        List<Registration> targets = new ArrayList<Registration>();
        for (Registration r : registrations) {
            // Matching with isInstance lets a handler declared for a superclass receive subclass
            // events. Bukkit delivers an event only to handlers in the HandlerList of that event's
            // own class.
            if (r.type.isInstance(event)) targets.add(r);
        }
        Collections.sort(targets, new Comparator<Registration>() {
            @Override
            public int compare(Registration a, Registration b) {
                return a.handler.priority().compareTo(b.handler.priority()); // stable: registration order within a priority
            }
        });
        for (Registration r : targets) {
            if (r.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                server.print("[Server] Could not pass event " + event.getEventName() + " to " + r.plugin.getName());
                server.printStackTrace(e.getCause());
            } catch (IllegalAccessException e) {
                server.printStackTrace(e);
            }
        }
    }

    private static final class Registration {
        final Listener listener;
        final Method method;
        final Class<? extends Event> type;
        final EventHandler handler;
        final Plugin plugin;

        Registration(Listener listener, Method method, Class<? extends Event> type, EventHandler handler, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.type = type;
            this.handler = handler;
            this.plugin = plugin;
        }
    }
}
