// Stand-in for the Bukkit API: an event. The cancelled state lives here, for the Cancellable events.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
