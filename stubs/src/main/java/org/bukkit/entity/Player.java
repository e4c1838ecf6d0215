/*
 * Stand-in for Paper's API: a player, with a 36-slot inventory, an item on the cursor and the
 * view of the menu open now. An op has every permission, others none. Messages go to the
 * server's output as "[name] text".
 */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private InventoryView openView;
    private ItemStack cursor;

    public Player(String name, boolean op, Location location) {
        super(location);
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    /**
     * The open menu's view; with no menu open, the player's own inventory is on top.
     */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, inventory);
    }

    /**
     * Closes a menu already open, firing its close event, then opens this one.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(this, inventory);
        return openView;
    }

    /**
     * Fires InventoryCloseEvent for the open menu, if any, and puts the cursor item back into the
     * inventory, dropping what does not fit.
     */
    public void closeInventory() {
        InventoryView closing = openView;
        if (closing == null) {
            return;
        }
        openView = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(left -> getWorld().dropItemNaturally(getLocation(), left));
            cursor = null;
        }
    }
}
