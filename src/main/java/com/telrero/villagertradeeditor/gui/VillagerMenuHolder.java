/*
 * Marks an inventory as one of the villager settings menus, pairing the menu kind with the
 * villager's UUID. GuiListener passes both, with the clicked raw slot, to GuiManager, which
 * decides what that slot does in that menu.
 */
package com.telrero.villagertradeeditor.gui;

import java.util.UUID;

import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class VillagerMenuHolder implements InventoryHolder {

    private final VillagerMenuType type;
    private final UUID villagerId;

    public VillagerMenuHolder(VillagerMenuType type, Villager villager) {
        this.type = type;
        this.villagerId = villager.getUniqueId();
    }

    public VillagerMenuType type() {
        return type;
    }

    public UUID villagerId() {
        return villagerId;
    }

    @Override
    public @NotNull Inventory getInventory() {
        throw new UnsupportedOperationException("Inventory is created by GuiManager.");
    }
}
