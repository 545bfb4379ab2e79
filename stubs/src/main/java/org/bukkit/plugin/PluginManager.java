// Stand-in for the Bukkit API: registers listeners and calls their @EventHandler methods, by event type, in
// priority order. A handler may register or unregister listeners while an event is being passed on.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, JavaPlugin plugin, Method method, Class<?> eventType, EventHandler info) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Listeners are registered even while the plugin is disabled, while Bukkit throws
     * IllegalPluginAccessException then.
     */
    public synchronized void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler info = method.getAnnotation(EventHandler.class);
                if (info != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    handlers.add(new Handler(listener, plugin, method, method.getParameterTypes()[0], info));
                }
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    public synchronized void unregister(Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    public synchronized void unregisterAll(JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void callEvent(Event event) {
        List<Handler> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(handlers);
        }
        for (Handler handler : snapshot) {
            if (!handler.eventType().isInstance(event)) {
                continue;
            }
            try {
                // The handler's ignoreCancelled setting is not checked, so a cancelled event still
                // reaches it, while Bukkit skips such handlers.
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
