// Stand-in for Bukkit's plug-in manager: the enabled plug-ins, and events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();

    public List<JavaPlugin> getPlugins() { return plugins; }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugins.remove(plugin)) return;
        ((JavaPlugin) plugin).onDisable();
        // Listeners stay registered, where Bukkit also unregisters them on disable.
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    /** Each public method marked @EventHandler gets the events of its parameter's type. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count, where Bukkit also finds the listener class's non-public
        // handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (!method.isAnnotationPresent(EventHandler.class)) continue;
            method.setAccessible(true);
            try {
                ((HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null)).register(event -> {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException exception) {
                        // Handler exceptions reach callEvent's caller, where Bukkit logs them and
                        // goes on.
                        throw new IllegalStateException(exception.getCause());
                    }
                });
            } catch (ReflectiveOperationException exception) {
                throw new IllegalArgumentException(exception);
            }
        }
    }

    public void callEvent(Event event) { event.getHandlers().call(event); }
}
