/*
 * Stand-in for Paper's API: an event whose outcome a listener can cancel.
 */
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
