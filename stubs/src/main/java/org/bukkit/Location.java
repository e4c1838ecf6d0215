/*
 * Stand-in for Paper's API: a place in a world. The stand-in server has one world and does not
 * place entities anywhere within it, so a location is its world alone.
 */
package org.bukkit;

public class Location {

    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
