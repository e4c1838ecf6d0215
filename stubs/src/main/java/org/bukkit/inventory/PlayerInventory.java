/*
 * Stand-in for Paper's API: a player's 36 slots, slot 0 being the main hand, and the off hand.
 */
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {

    private static final int MAX_STACK = 64;

    private ItemStack offHand;

    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return slot == EquipmentSlot.HAND ? getItem(0) : offHand;
    }

    /**
     * Fills stacks of the same item up to 64 first, then empty slots; returns what did not fit,
     * keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int slot = 0; slot < getSize() && rest.getAmount() > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there != null && there.isSimilar(rest)) {
                    int moved = Math.min(rest.getAmount(), MAX_STACK - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < getSize() && rest.getAmount() > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = rest.clone();
                    placed.setAmount(Math.min(rest.getAmount(), MAX_STACK));
                    setItem(slot, placed);
                    rest.setAmount(rest.getAmount() - placed.getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }
}
