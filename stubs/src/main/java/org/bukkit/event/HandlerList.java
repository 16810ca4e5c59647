// Stand-in for Bukkit's handler list: the handlers of one event type.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class HandlerList {
    private final List<Consumer<Event>> handlers = new CopyOnWriteArrayList<>();

    public void register(Consumer<Event> handler) { handlers.add(handler); }

    public void call(Event event) { handlers.forEach(handler -> handler.accept(event)); }
}
