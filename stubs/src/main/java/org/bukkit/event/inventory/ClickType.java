/*
 * Stand-in for Paper's API: the ways a player clicks a slot.
 */
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DROP, CONTROL_DROP, DOUBLE_CLICK
}
