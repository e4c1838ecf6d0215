/*
 * Stand-in for Paper's API: what a player sees, a top inventory above the player's own, and the
 * player's cursor. Raw slots count the top inventory's slots first, then the player's.
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class InventoryView {

    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    /**
     * The inventory a raw slot belongs to, or null outside the view.
     */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + getBottomInventory().getSize()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /**
     * The slot within its own inventory that a raw slot stands for.
     */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }
}
