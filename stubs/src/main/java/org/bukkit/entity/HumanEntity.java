/*
 * Stand-in for Paper's API: the supertype of Player that inventory events hand out.
 */
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends Entity {

    public HumanEntity(Location location) {
        super(location);
    }
}
