/*
 * Opens a villager's main menu when a player right-clicks it, either while holding the editor tool
 * or while in selection mode from SelectionManager. Only main-hand interactions count, so each
 * right-click is handled once rather than once per hand. Both paths need the use permission.
 */
package com.telrero.villagertradeeditor.listener;

import com.telrero.villagertradeeditor.gui.GuiManager;
import com.telrero.villagertradeeditor.session.SelectionManager;
import com.telrero.villagertradeeditor.util.Messages;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class VillagerSelectListener implements Listener {

    private static final String USE_PERMISSION = "villagertradeeditor.use";

    private final Messages messages;
    private final SelectionManager selectionManager;
    private final GuiManager guiManager;

    public VillagerSelectListener(Messages messages, SelectionManager selectionManager, GuiManager guiManager) {
        this.messages = messages;
        this.selectionManager = selectionManager;
        this.guiManager = guiManager;
    }

    /**
     * ignoreCancelled skips interactions another handler already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Player player = event.getPlayer();
        Entity clicked = event.getRightClicked();
        ItemStack held = player.getInventory().getItem(event.getHand());

        // Holding the tool always cancels the interaction, even on a non-villager or without
        // permission. A click on anything other than a villager does nothing more.
        if (guiManager.isEditorTool(held)) {
            event.setCancelled(true);
            if (!player.hasPermission(USE_PERMISSION)) {
                messages.send(player, "no-permission");
                return;
            }
            if (clicked instanceof Villager villager) {
                guiManager.openMain(player, villager);
                messages.send(player, "opened");
            }
            return;
        }

        if (!selectionManager.isSelecting(player.getUniqueId())) {
            return;
        }

        // Selection mode is switched off when the permission is missing, so later clicks fall
        // through to normal handling without another message.
        if (!player.hasPermission(USE_PERMISSION)) {
            selectionManager.disable(player.getUniqueId());
            messages.send(player, "no-permission");
            return;
        }

        // Clicks on other entities while selecting are left uncancelled and don't end selection
        // mode.
        if (clicked instanceof Villager villager) {
            event.setCancelled(true);
            guiManager.openMain(player, villager);
            messages.send(player, "opened");
        }
    }
}
