/*
 * Stand-in for Paper's API: the hands a player holds items in.
 */
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
