/*
 * Stand-in for Paper's API: something in the world with an id and a location.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;
    private boolean removed;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Takes the entity out of the world.
     */
    public void remove() {
        removed = true;
    }

    public boolean isDead() {
        return removed;
    }
}
