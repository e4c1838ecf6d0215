/*
 * Tags the trade-edit inventory with its edit session and villager, so the click and close
 * handlers can recover both from the open inventory's holder. The three slot constants are the
 * only slots where players may place items.
 */
package com.telrero.villagertradeeditor.gui;

import java.util.UUID;

import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class EditTradeHolder implements InventoryHolder {

    public static final int INGREDIENT_ONE_SLOT = 10;
    public static final int INGREDIENT_TWO_SLOT = 12;
    public static final int RESULT_SLOT = 16;

    private final UUID sessionId;
    private final UUID villagerId;

    public EditTradeHolder(UUID sessionId, Villager villager) {
        this.sessionId = sessionId;
        this.villagerId = villager.getUniqueId();
    }

    public UUID sessionId() {
        return sessionId;
    }

    public UUID villagerId() {
        return villagerId;
    }

    public boolean isEditableItemSlot(int slot) {
        return slot == INGREDIENT_ONE_SLOT || slot == INGREDIENT_TWO_SLOT || slot == RESULT_SLOT;
    }

    @Override
    public @NotNull Inventory getInventory() {
        // The holder only marks an inventory, so asking it for one throws.
        throw new UnsupportedOperationException("Inventory is created by GuiManager.");
    }
}
