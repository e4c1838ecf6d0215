/*
 * Stand-in for Paper's API: the one world of the stand-in server, holding its players and
 * villagers. Villagers are the one kind of entity it spawns.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

public class World {

    private final List<Entity> entities = new ArrayList<>();

    /**
     * Creates the entity, lets the consumer set it up, then adds it to the world.
     */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity = clazz.cast(new Villager(location));
        function.accept(entity);
        return addEntity(entity);
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    /**
     * The entities still in the world: removed and dead ones are left out.
     */
    public List<Entity> getEntities() {
        return entities.stream().filter(entity -> !entity.isDead()).toList();
    }

    /**
     * Tells the server's output about the item; nothing picks items up in the stand-in world.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("dropped " + item);
    }
}
