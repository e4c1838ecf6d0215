/*
 * Stand-in for Paper's API: the order in which handlers run, LOWEST first.
 */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
