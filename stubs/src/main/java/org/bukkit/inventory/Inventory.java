/*
 * Stand-in for Paper's API: a titled row of slots with its holder; an empty slot holds null.
 */
package org.bukkit.inventory;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    public int getSize() {
        return contents.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    String getTitle() {
        return title;
    }
}
