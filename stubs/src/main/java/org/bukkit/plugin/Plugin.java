/*
 * Stand-in for Paper's API: a plugin the server enables and disables.
 */
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    void onEnable();

    void onDisable();
}
