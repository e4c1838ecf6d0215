/*
 * Stand-in for Paper's API: a click on one raw slot of a view, the top inventory's slots first,
 * then the player's.
 */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    /** Null for a raw slot outside the view. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }
}
