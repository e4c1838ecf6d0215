/*
 * Stand-in for Paper's API: the entity attributes the plugin reads.
 */
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
