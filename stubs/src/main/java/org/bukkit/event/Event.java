// Stand-in for Bukkit's event base class.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
