/*
 * Routes inventory events for the plugin's three GUI kinds, telling them apart by the holder type
 * of the top inventory. The trade-list and villager-menu screens are locked: every click and drag
 * is cancelled, and only clicks in the top inventory are acted on, through GuiManager. The edit
 * screen lets players place cursor items into three slots, tracked per session by GuiManager's
 * playerProvidedSlots array. Its other slots map to EditSession steps, followed by a redraw.
 * Closing an unsaved edit screen gives placed items back, and every close discards the session.
 */
package com.telrero.villagertradeeditor.listener;

import com.telrero.villagertradeeditor.gui.EditSession;
import com.telrero.villagertradeeditor.gui.EditTradeHolder;
import com.telrero.villagertradeeditor.gui.GuiManager;
import com.telrero.villagertradeeditor.gui.TradeListHolder;
import com.telrero.villagertradeeditor.gui.VillagerMenuHolder;
import com.telrero.villagertradeeditor.gui.VillagerMenuType;

import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class GuiListener implements Listener {

    private final GuiManager guiManager;

    public GuiListener(GuiManager guiManager) {
        this.guiManager = guiManager;
    }

    /**
     * HIGHEST makes this run after lower-priority handlers, so its cancel decisions are applied
     * late.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Inventory top = event.getView().getTopInventory();
        if (top.getHolder() instanceof TradeListHolder holder) {
            handleTradeListClick(event, player, holder);
            return;
        }
        if (top.getHolder() instanceof VillagerMenuHolder holder) {
            handleVillagerMenuClick(event, player, holder);
            return;
        }
        if (top.getHolder() instanceof EditTradeHolder holder) {
            handleEditClick(event, player, holder);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (top.getHolder() instanceof EditTradeHolder holder) {
            // Drags that stay within the player's own inventory are allowed
            boolean touchesTop = event.getRawSlots().stream()
                    .anyMatch(slot -> slot < top.getSize());
            // Raw slots below the top size belong to the menu: if the top has 54 slots, a drag
            // over slots 10 and 60 touches it and is cancelled as a whole.
            event.setCancelled(touchesTop);
            return;
        }
        if (top.getHolder() instanceof TradeListHolder || top.getHolder() instanceof VillagerMenuHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * Close events can't be cancelled, so this cleanup runs for every closed edit inventory.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        Inventory top = event.getInventory();
        if (!(top.getHolder() instanceof EditTradeHolder holder)) {
            return;
        }

        EditSession session = guiManager.session(holder.sessionId());
        // Only unsaved sessions hand placed items back. A null session was already discarded
        // earlier.
        if (session != null && !session.saved()) {
            guiManager.returnPlayerProvidedItems(player, top, holder.sessionId());
        }
        // This also runs for saved sessions, so no session outlives its inventory.
        guiManager.discardSession(holder.sessionId());
    }

    private void handleTradeListClick(InventoryClickEvent event, Player player, TradeListHolder holder) {
        // Cancelled first, so no item moves in either half of the view, including the player's own
        // inventory.
        event.setCancelled(true);
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) {
            return;
        }

        Villager villager = guiManager.findVillager(holder.villagerId());
        // Null means no villager with that UUID can be found any more, so the screen closes
        // instead of acting on stale data.
        if (villager == null) {
            player.closeInventory();
            return;
        }

        // Bottom row: 45 adds a trade, 46 asks to clear all trades, 53 goes back
        int slot = event.getRawSlot();
        if (slot == GuiManager.ADD_TRADE_SLOT) {
            guiManager.openEdit(player, villager, -1);
            return;
        }
        if (slot == 46) {
            guiManager.openSubMenu(player, villager, VillagerMenuType.CONFIRM_CLEAR_TRADES);
            return;
        }
        if (slot == GuiManager.BACK_SLOT) {
            guiManager.openMain(player, villager);
            return;
        }
        // Trade slots 0..44 map one to one onto recipe indexes. With 3 recipes only slots 0..2
        // act, and recipes past index 44 can't be reached from this screen.
        if (slot < 0 || slot >= Math.min(villager.getRecipeCount(), 45)) {
            return;
        }

        // Left-click edits, right-click deletes, shift-left and shift-right move the trade by -1
        // or +1, and middle-click resets its uses; other click types do nothing.
        ClickType click = event.getClick();
        if (click == ClickType.LEFT) {
            guiManager.openEdit(player, villager, slot);
        } else if (click == ClickType.RIGHT) {
            guiManager.deleteTrade(player, villager, slot);
        } else if (click == ClickType.SHIFT_LEFT) {
            guiManager.moveTrade(player, villager, slot, -1);
        } else if (click == ClickType.SHIFT_RIGHT) {
            guiManager.moveTrade(player, villager, slot, 1);
        } else if (click == ClickType.MIDDLE) {
            guiManager.resetTradeUses(player, villager, slot);
        }
    }

    private void handleVillagerMenuClick(InventoryClickEvent event, Player player, VillagerMenuHolder holder) {
        event.setCancelled(true);
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) {
            return;
        }

        Villager villager = guiManager.findVillager(holder.villagerId());
        if (villager == null) {
            player.closeInventory();
            return;
        }
        // What a slot means depends on the menu type, so the type and the raw slot are both passed
        // on unchanged.
        guiManager.handleVillagerMenuClick(player, villager, holder.type(), event.getRawSlot());
    }

    private void handleEditClick(InventoryClickEvent event, Player player, EditTradeHolder holder) {
        Inventory top = event.getView().getTopInventory();
        int rawSlot = event.getRawSlot();
        boolean clickedTop = rawSlot >= 0 && rawSlot < top.getSize();

        // Shift-clicks and double-clicks are blocked in both halves; in the player's inventory a
        // shift-click would push items into the editor, and a double-click would collect matching
        // items out of it, without the slot tracking below.
        if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
            return;
        }

        // Plain clicks in the player's own inventory stay uncancelled, so players can still
        // rearrange their items.
        if (!clickedTop) {
            return;
        }

        EditSession session = guiManager.session(holder.sessionId());
        // Without a session the screen can't be edited or saved, so it closes; the close handler
        // then finds no session and returns nothing.
        if (session == null) {
            event.setCancelled(true);
            player.closeInventory();
            return;
        }

        if (holder.isEditableItemSlot(rawSlot)) {
            handleEditableSlotClick(event, player, holder, rawSlot);
            return;
        }

        // Every other top slot is cancelled. Step buttons change the session and fall through to
        // the redraw at the end, while the clear, save and back buttons return early and skip it.
        event.setCancelled(true);
        switch (rawSlot) {
            case GuiManager.MAX_USES_DOWN_SLOT -> session.changeMaxUses(-1);
            case GuiManager.MAX_USES_UP_SLOT -> session.changeMaxUses(1);
            case GuiManager.XP_DOWN_SLOT -> session.changeVillagerExperience(-1);
            case GuiManager.XP_UP_SLOT -> session.changeVillagerExperience(1);
            case GuiManager.PRICE_DOWN_SLOT -> session.changePriceMultiplier(-0.05f);
            case GuiManager.PRICE_UP_SLOT -> session.changePriceMultiplier(0.05f);
            case GuiManager.DEMAND_DOWN_SLOT -> session.changeDemand(-1);
            case GuiManager.DEMAND_UP_SLOT -> session.changeDemand(1);
            case GuiManager.SPECIAL_DOWN_SLOT -> session.changeSpecialPrice(-1);
            case GuiManager.SPECIAL_UP_SLOT -> session.changeSpecialPrice(1);
            case GuiManager.RESET_USES_SLOT -> session.resetUses();
            case GuiManager.TOGGLE_EXHAUSTED_SLOT -> session.toggleExhausted();
            case GuiManager.USES_DOWN_SLOT -> session.changeUses(-1);
            case GuiManager.USES_UP_SLOT -> session.changeUses(1);
            case GuiManager.CLEAR_INGREDIENT_ONE_SLOT -> {
                guiManager.clearEditableSlot(player, top, holder.sessionId(), EditTradeHolder.INGREDIENT_ONE_SLOT);
                return;
            }
            case GuiManager.CLEAR_INGREDIENT_TWO_SLOT -> {
                guiManager.clearEditableSlot(player, top, holder.sessionId(), EditTradeHolder.INGREDIENT_TWO_SLOT);
                return;
            }
            case GuiManager.CLEAR_RESULT_SLOT -> {
                guiManager.clearEditableSlot(player, top, holder.sessionId(), EditTradeHolder.RESULT_SLOT);
                return;
            }
            case GuiManager.SAVE_SLOT -> {
                guiManager.saveEdit(player, top, holder, session);
                return;
            }
            // Items are returned and the session discarded before the trade list opens. The close
            // event fired by that switch then finds no session and returns nothing twice.
            case GuiManager.CLOSE_SLOT -> {
                Villager villager = guiManager.findVillager(holder.villagerId());
                guiManager.returnPlayerProvidedItems(player, top, holder.sessionId());
                guiManager.discardSession(holder.sessionId());
                if (villager != null) {
                    guiManager.openTradeList(player, villager);
                } else {
                    player.closeInventory();
                }
                return;
            }
            default -> {
                return;
            }
        }

        // Redraws from the session so the shown values match the step just applied.
        guiManager.refreshEditInventory(top, session);
    }

    /**
     * Places items in the three editable slots by hand. The real click is always cancelled; the
     * cursor item is copied into the slot, the slot is marked as player-provided, and the cursor
     * is emptied.
     */
    private void handleEditableSlotClick(InventoryClickEvent event, Player player, EditTradeHolder holder, int slot) {
        event.setCancelled(true);

        ClickType click = event.getClick();
        // Number-key swaps and drops are ignored because they would move items without using the
        // cursor.
        if (click == ClickType.NUMBER_KEY || click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
            return;
        }

        ItemStack cursor = event.getCursor();
        // An empty cursor does nothing, so clicking a filled slot never picks its item up; slots
        // are cleared with the buttons at 36, 37 and 43.
        if (GuiManager.isEmpty(cursor)) {
            return;
        }

        boolean[] provided = guiManager.playerProvidedSlots(holder.sessionId());
        // Null means this session has no slot tracking, so nothing is placed.
        if (provided == null) {
            return;
        }

        // An item the player placed earlier goes back to them before being replaced
        ItemStack current = event.getView().getTopInventory().getItem(slot);
        // An item not marked as provided is overwritten without being given out.
        if (provided[slot] && !GuiManager.isEmpty(current)) {
            guiManager.giveOrDrop(player, current.clone());
        }

        event.getView().getTopInventory().setItem(slot, cursor.clone());
        // provided is indexed by raw slot, so it needs more than 16 entries.
        provided[slot] = true;
        // The whole cursor stack moves: 12 emeralds on the cursor end up as 12 in the slot and an
        // empty cursor.
        event.getView().setCursor(null);
    }
}
