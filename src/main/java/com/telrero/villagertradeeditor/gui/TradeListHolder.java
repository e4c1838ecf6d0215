/*
 * Marks an inventory as a villager's trade list. It keeps only the villager's UUID, so the
 * listener looks the entity up again on each click.
 */
package com.telrero.villagertradeeditor.gui;

import java.util.UUID;

import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class TradeListHolder implements InventoryHolder {

    private final UUID villagerId;

    public TradeListHolder(Villager villager) {
        this.villagerId = villager.getUniqueId();
    }

    public UUID villagerId() {
        return villagerId;
    }

    @Override
    public @NotNull Inventory getInventory() {
        throw new UnsupportedOperationException("Inventory is created by GuiManager.");
    }
}
