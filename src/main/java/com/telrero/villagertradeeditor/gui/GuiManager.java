/*
 * Builds the chest-style menus used to edit a villager and applies each menu click to the live
 * villager: a main menu, a trade list, a per-trade editor and several settings sub menus. Every
 * menu is a fresh 54-slot inventory tagged with a holder that names its kind and villager, and
 * click handlers change the villager and then reopen the menu so its labels show the new state.
 * Trade edits go through an EditSession stored under a random session id, with a parallel array
 * that marks which editable slots hold items the player put in. Per-player maps remember the last
 * villager a player opened and a pending trade-refresh level. closeAll closes every such menu and
 * empties all of this state.
 */
package com.telrero.villagertradeeditor.gui;

import com.telrero.villagertradeeditor.util.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class GuiManager {
    /**
     * Both menu kinds use six rows of nine slots, so slot n sits at row n / 9 and column n % 9.
     */
    public static final int MAIN_SIZE = 54;
    public static final int EDIT_SIZE = 54;

    /**
     * These slot constants must match the positions that openTradeList and decorateEditInventory
     * draw into, because click handling compares raw slot numbers against them.
     */
    public static final int ADD_TRADE_SLOT = 45;
    public static final int CLOSE_SLOT = 53;
    public static final int SAVE_SLOT = 49;
    /**
     * The bottom-right slot doubles as Back in the trade list and sub menus and as Close or Cancel
     * in the main and edit menus, so every handler treats CLOSE_SLOT as "leave this screen".
     */
    public static final int BACK_SLOT = CLOSE_SLOT;
    public static final int RESET_USES_SLOT = 31;
    public static final int TOGGLE_EXHAUSTED_SLOT = 32;
    public static final int CLEAR_INGREDIENT_ONE_SLOT = 36;
    public static final int CLEAR_INGREDIENT_TWO_SLOT = 37;
    public static final int CLEAR_RESULT_SLOT = 43;

    /**
     * Adjuster buttons for the edit menu, mostly as minus/plus pairs; each button's lore shows the
     * current session value, so the menu has to be redrawn after every change.
     */
    public static final int MAX_USES_DOWN_SLOT = 19;
    public static final int MAX_USES_UP_SLOT = 20;
    public static final int XP_DOWN_SLOT = 21;
    public static final int XP_UP_SLOT = 22;
    public static final int PRICE_DOWN_SLOT = 23;
    public static final int PRICE_UP_SLOT = 24;
    public static final int DEMAND_DOWN_SLOT = 25;
    public static final int DEMAND_UP_SLOT = 28;
    public static final int SPECIAL_DOWN_SLOT = 29;
    public static final int SPECIAL_UP_SLOT = 30;
    public static final int USES_DOWN_SLOT = 33;
    public static final int USES_UP_SLOT = 34;

    private final JavaPlugin plugin;
    private final Messages messages;
    /**
     * Marker key for the editor tool, namespaced to this plugin; only whether the key is present
     * is ever checked.
     */
    private final NamespacedKey editorToolKey;
    /**
     * Edit sessions are stored by a random id made in each openEdit call rather than by player, so
     * reopening the editor never picks up an earlier session's values.
     */
    private final Map<UUID, EditSession> editSessions = new HashMap<>();
    /**
     * One flag per slot, indexed by raw slot number, for the same session ids as editSessions;
     * only slots 10, 12 and 16 are ever read here. The getter hands out the array itself, so flags
     * set through it are seen by the return, consume and clear methods.
     */
    private final Map<UUID, boolean[]> playerProvidedSlots = new HashMap<>();
    /**
     * Player id to the id of the villager whose menu that player opened most recently; the name
     * commands act on this villager.
     */
    private final Map<UUID, UUID> activeVillagers = new HashMap<>();
    /**
     * Player id to the level picked on a refresh-trades button, kept between building the
     * confirmation menu and handling its click.
     */
    private final Map<UUID, Integer> pendingVanillaRefreshLevels = new HashMap<>();

    public GuiManager(JavaPlugin plugin, Messages messages) {
        this.plugin = plugin;
        this.messages = messages;
        this.editorToolKey = new NamespacedKey(plugin, "villager_editor_tool");
    }

    /**
     * Makes a fresh name tag carrying the marker key; isEditorTool recognises it by that key
     * alone, so renaming the item or changing its lore does not stop it working as the tool.
     */
    public ItemStack createEditorTool() {
        ItemStack item = new ItemStack(Material.NAME_TAG);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color("&6Villager Editor Tool"));
            meta.setLore(List.of(color("&7Right-click a villager to edit it."), color("&8Admin tool")));
            // The stored byte value is never read; isEditorTool only checks that a BYTE entry
            // exists under this key.
            meta.getPersistentDataContainer().set(editorToolKey, PersistentDataType.BYTE, (byte) 1);
            // Hides every item flag so the tooltip shows only the name and lore.
            meta.addItemFlags(ItemFlag.values());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Returns false for null, air or zero-amount stacks and for items with no meta, before reading
     * the persistent data container.
     */
    public boolean isEditorTool(ItemStack item) {
        if (isEmpty(item) || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(editorToolKey, PersistentDataType.BYTE);
    }

    /**
     * Anything that does not fit in the player's inventory is dropped at their feet by giveOrDrop,
     * so the tool is never lost.
     */
    public void giveEditorTool(Player player) {
        giveOrDrop(player, createEditorTool());
        messages.send(player, "tool-given");
    }

    /**
     * Records the villager as the player's active one before drawing, so /vte name commands and
     * the name sub menu act on the villager shown here.
     */
    public void openMain(Player player, Villager villager) {
        rememberVillager(player, villager);

        Inventory inv = Bukkit.createInventory(new VillagerMenuHolder(VillagerMenuType.MAIN, villager), MAIN_SIZE, "Villager Editor");
        fill(inv);

        inv.setItem(10, button(Material.EMERALD, "&aEdit Trades", List.of("&7Add, edit, delete, move, and reset offers.")));
        inv.setItem(11, button(Material.SMITHING_TABLE, "&eProfession / Level", List.of("&7Profession, level, and villager XP.")));
        inv.setItem(12, button(Material.GRASS_BLOCK, "&eType / Biome", List.of("&7Plains, desert, jungle, savanna, snow, swamp, taiga.")));
        inv.setItem(13, button(Material.NAME_TAG, "&eName", List.of("&7Use /vte name <name> or /vte clearname.", "&7Toggle custom name visibility.")));
        inv.setItem(14, button(Material.CLOCK, "&eAge", List.of("&7Set baby/adult and age lock.")));
        inv.setItem(15, button(Material.REDSTONE, "&eHealth", List.of("&7Heal, hurt, and adjust max health.")));
        inv.setItem(16, button(Material.FEATHER, "&eAI / Movement", List.of("&7AI, silent, gravity, collidable, glowing.")));

        inv.setItem(19, button(Material.SHIELD, "&eProtection", List.of("&7Invulnerable, persistent, despawn, item pickup.")));
        inv.setItem(20, button(Material.FLINT_AND_STEEL, "&eOther Settings", List.of("&7Fire, freeze, and portal cooldown.")));
        // Slot 22 has no click case in handleMainClick; it is a read-only summary taken from the
        // villager when the menu opens.
        inv.setItem(22, villagerSummary(villager));

        inv.setItem(24, button(Material.TNT, "&cClear / Reset Offers", List.of("&7Opens confirmation before clearing trades.")));
        // Clicking Refresh (slot 25) calls openMain again, which rebuilds the summary from the
        // villager's current state.
        inv.setItem(25, button(Material.COMPASS, "&bRefresh Villager Data", List.of("&7Reload this menu from the live villager.")));

        inv.setItem(CLOSE_SLOT, button(Material.BARRIER, "&cClose", List.of("&7Close this editor.")));
        player.openInventory(inv);
    }

    /**
     * Lists the villager's offers in slots 0 to 44, one item per offer, above a bottom row of
     * controls.
     */
    public void openTradeList(Player player, Villager villager) {
        rememberVillager(player, villager);

        Inventory inv = Bukkit.createInventory(new TradeListHolder(villager), MAIN_SIZE, "Villager Trades");
        fill(inv);

        List<MerchantRecipe> recipes = villager.getRecipes();
        // Stops at 45 entries because slot 45 holds the Add button; a villager with more than 45
        // offers still keeps them all, but only the first 45 appear here.
        for (int i = 0; i < recipes.size() && i < 45; i++) {
            inv.setItem(i, tradeEntry(recipes.get(i), i));
        }

        inv.setItem(ADD_TRADE_SLOT, button(Material.LIME_DYE, "&aAdd new trade", List.of("&7Creates a blank trade editor.")));
        inv.setItem(46, button(Material.TNT, "&cClear all trades", List.of("&7Requires confirmation.")));

        inv.setItem(BACK_SLOT, button(Material.ARROW, "&eBack", List.of("&7Return to villager editor.")));
        player.openInventory(inv);
    }

    /**
     * A negative tradeIndex means "add": the editor opens on defaultRecipe and the ingredient and
     * result slots start empty.
     */
    public void openEdit(Player player, Villager villager, int tradeIndex) {
        // A non-negative index past the end also falls back to defaultRecipe, and the block below
        // then fills the slots from it; saveEdit later appends such a trade instead of replacing
        // one.
        MerchantRecipe recipe = tradeIndex >= 0 && tradeIndex < villager.getRecipeCount()
                ? villager.getRecipe(tradeIndex)
                : defaultRecipe();

        // The session id lives in the holder, so click and close handling can find this session
        // and its slot flags again from the inventory alone.
        UUID sessionId = UUID.randomUUID();
        EditTradeHolder holder = new EditTradeHolder(sessionId, villager);
        EditSession session = new EditSession(tradeIndex, recipe);
        editSessions.put(sessionId, session);
        // Every flag starts false: items copied from the existing trade are not the player's, so
        // cancelling never gives them out as items.
        playerProvidedSlots.put(sessionId, new boolean[EDIT_SIZE]);

        Inventory inv = Bukkit.createInventory(holder, EDIT_SIZE, tradeIndex >= 0 ? "Edit Villager Trade" : "Add Villager Trade");
        decorateEditInventory(inv, session);

        // The items placed here are clones, so whatever the player does to them in the menu leaves
        // the villager's recipe unchanged until saveEdit writes a new one.
        if (tradeIndex >= 0) {
            List<ItemStack> ingredients = recipe.getIngredients();
            if (!ingredients.isEmpty()) {
                inv.setItem(EditTradeHolder.INGREDIENT_ONE_SLOT, ingredients.get(0).clone());
            }
            if (ingredients.size() > 1) {
                inv.setItem(EditTradeHolder.INGREDIENT_TWO_SLOT, ingredients.get(1).clone());
            }
            inv.setItem(EditTradeHolder.RESULT_SLOT, recipe.getResult().clone());
        }

        player.openInventory(inv);
    }

    /**
     * Redraws the buttons with the session's current values while keeping whatever the player has
     * placed in the ingredient and result slots.
     */
    public void refreshEditInventory(Inventory inv, EditSession session) {
        // The three editable slots are read before the redraw and written back afterwards, so the
        // redraw never drops the player's items.
        ItemStack ingredientOne = inv.getItem(EditTradeHolder.INGREDIENT_ONE_SLOT);
        ItemStack ingredientTwo = inv.getItem(EditTradeHolder.INGREDIENT_TWO_SLOT);
        ItemStack result = inv.getItem(EditTradeHolder.RESULT_SLOT);
        decorateEditInventory(inv, session);
        inv.setItem(EditTradeHolder.INGREDIENT_ONE_SLOT, ingredientOne);
        inv.setItem(EditTradeHolder.INGREDIENT_TWO_SLOT, ingredientTwo);
        inv.setItem(EditTradeHolder.RESULT_SLOT, result);
    }

    /**
     * Returns null for an id that was never created or has already been discarded by saveEdit,
     * discardSession or closeAll.
     */
    public EditSession session(UUID sessionId) {
        return editSessions.get(sessionId);
    }

    /**
     * Returns the live array, not a copy; setting an element marks that slot as holding a
     * player-supplied item for this session.
     */
    public boolean[] playerProvidedSlots(UUID sessionId) {
        return playerProvidedSlots.get(sessionId);
    }

    /**
     * Removes both the session and its slot flags; once they are gone, returnPlayerProvidedItems
     * and consumePlayerProvidedItems do nothing for this id.
     */
    public void discardSession(UUID sessionId) {
        editSessions.remove(sessionId);
        playerProvidedSlots.remove(sessionId);
    }

    /**
     * Returns null when no entity has this id or when it is not a villager or is dead, so callers
     * must handle the villager having gone.
     */
    public Villager findVillager(UUID villagerId) {
        Entity entity = Bukkit.getEntity(villagerId);
        return entity instanceof Villager villager && !villager.isDead() ? villager : null;
    }

    /**
     * Goes from player to remembered villager id to live entity; returns null if the player never
     * opened a menu or the villager is gone.
     */
    public Villager activeVillager(Player player) {
        UUID villagerId = activeVillagers.get(player.getUniqueId());
        return villagerId == null ? null : findVillager(villagerId);
    }

    /**
     * Called by every menu-opening method, so the remembered villager is always the one whose menu
     * the player opened last.
     */
    public void rememberVillager(Player player, Villager villager) {
        activeVillagers.put(player.getUniqueId(), villager.getUniqueId());
    }

    /**
     * Used by the name command; fails with a message when the player has no live remembered
     * villager.
     */
    public void setVillagerName(Player player, String name) {
        Villager villager = activeVillager(player);
        if (villager == null) {
            messages.send(player, "no-active-villager");
            return;
        }

        // Turns & colour codes into section-sign codes, so "&cBob" shows as a red name.
        villager.setCustomName(ChatColor.translateAlternateColorCodes('&', name));
        villager.setCustomNameVisible(true);
        messages.send(player, "name-set");
    }

    /**
     * Also called from the name sub menu's clear button, which works because opening that menu
     * remembered the same villager.
     */
    public void clearVillagerName(Player player) {
        Villager villager = activeVillager(player);
        if (villager == null) {
            messages.send(player, "no-active-villager");
            return;
        }

        // Removing the custom name and hiding it go together, so no empty name label is left
        // showing.
        villager.customName(null);
        villager.setCustomNameVisible(false);
        messages.send(player, "name-cleared");
    }

    /**
     * Checks that the villager still exists and that the required slots are filled, builds the
     * recipe from the session, writes it to the villager, then closes the session and returns to
     * the trade list. Returns false, leaving the session and the placed items as they are, when
     * either check fails.
     */
    public boolean saveEdit(Player player, Inventory inv, EditTradeHolder holder, EditSession session) {
        Villager villager = findVillager(holder.villagerId());
        if (villager == null) {
            messages.send(player, "look-at-villager");
            return false;
        }

        // Slots 10, 12 and 16 hold ingredient one, ingredient two and the result, matching the
        // labels drawn above them at 1, 3 and 7.
        ItemStack ingredientOne = inv.getItem(EditTradeHolder.INGREDIENT_ONE_SLOT);
        ItemStack ingredientTwo = inv.getItem(EditTradeHolder.INGREDIENT_TWO_SLOT);
        ItemStack result = inv.getItem(EditTradeHolder.RESULT_SLOT);

        // Ingredient one and the result are required; an empty ingredient two is allowed and
        // handed to toRecipe as it stands.
        if (isEmpty(ingredientOne) || isEmpty(result)) {
            messages.send(player, "validation-failed");
            return false;
        }

        // The session supplies uses, max uses, XP, price multiplier, demand and special price; the
        // items come from the slots the player filled.
        MerchantRecipe recipe = session.toRecipe(result, ingredientOne, ingredientTwo);
        List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
        // An in-range index replaces that offer in place; any other index, including -1 from "Add
        // new trade", appends the new recipe at the end.
        if (session.tradeIndex() >= 0 && session.tradeIndex() < recipes.size()) {
            replaceTradeAtIndex(villager, session.tradeIndex(), recipe);
        } else {
            recipes.add(recipe);
            villager.setRecipes(recipes);
        }

        // The session is marked saved before it is discarded, so code still holding this session
        // object can tell the save finished.
        session.markSaved();
        // Flagged slots are emptied because their items are now part of the saved trade and must
        // not be given back to the player.
        consumePlayerProvidedItems(inv, holder.sessionId());
        discardSession(holder.sessionId());
        messages.send(player, "saved");
        // Opening the trade list replaces the edit inventory, showing the saved offer with its new
        // values.
        openTradeList(player, villager);
        return true;
    }

    /**
     * Sets an empty offer list; reached only from the confirmation menu, never straight from the
     * trade list.
     */
    public void clearTrades(Player player, Villager villager) {
        villager.setRecipes(List.of());
        messages.send(player, "trades-cleared");
        openTradeList(player, villager);
    }

    /**
     * Replaces the offer with a copy whose uses are 0 rather than changing the recipe object the
     * villager returned. An index out of range changes nothing, but the list is still reopened.
     */
    public void resetTradeUses(Player player, Villager villager, int index) {
        List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
        if (index >= 0 && index < recipes.size()) {
            // cloneRecipe also clamps uses to between 0 and max uses before setUses overrides them
            // with 0.
            MerchantRecipe recipe = cloneRecipe(recipes.get(index));
            recipe.setUses(0);
            recipes.set(index, recipe);
            villager.setRecipes(recipes);
        }
        openTradeList(player, villager);
    }

    /**
     * The deleted message is sent only when an offer was actually removed; the list is reopened
     * either way.
     */
    public void deleteTrade(Player player, Villager villager, int index) {
        List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
        if (index >= 0 && index < recipes.size()) {
            recipes.remove(index);
            villager.setRecipes(recipes);
            messages.send(player, "deleted");
        }
        openTradeList(player, villager);
    }

    /**
     * Swaps the offer with its neighbour at index + delta; for example index 0 with delta -1 gives
     * target -1, so nothing moves and the list is only redrawn.
     */
    public void moveTrade(Player player, Villager villager, int index, int delta) {
        List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
        int target = index + delta;
        if (index >= 0 && index < recipes.size() && target >= 0 && target < recipes.size()) {
            Collections.swap(recipes, index, target);
            villager.setRecipes(recipes);
        }
        openTradeList(player, villager);
    }

    /**
     * Gives back only the contents of slots flagged as player-provided and empties those slots, so
     * items copied from the existing trade stay in the menu. The flags themselves are left
     * unchanged.
     */
    public void returnPlayerProvidedItems(Player player, Inventory inv, UUID sessionId) {
        boolean[] provided = playerProvidedSlots.get(sessionId);
        if (provided == null) return;
        int[] slots = {EditTradeHolder.INGREDIENT_ONE_SLOT, EditTradeHolder.INGREDIENT_TWO_SLOT, EditTradeHolder.RESULT_SLOT};
        for (int slot : slots) {
            // An empty flagged slot is skipped, since the player may already have taken the item
            // out.
            if (provided[slot]) {
                ItemStack item = inv.getItem(slot);
                if (!isEmpty(item)) {
                    giveOrDrop(player, item.clone());
                    inv.setItem(slot, null);
                }
            }
        }
    }

    /**
     * addItem returns the stacks that did not fit, keyed by argument index; each one is dropped
     * naturally at the player's location instead of being lost.
     */
    public void giveOrDrop(Player player, ItemStack item) {
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
        leftovers.values().forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
    }

    /**
     * Closes every open menu built by this class, then forgets all sessions, slot flags,
     * remembered villagers and pending levels.
     */
    public void closeAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only the top inventory's holder is checked, so players looking at any other
            // inventory are left alone.
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof TradeListHolder
                    || player.getOpenInventory().getTopInventory().getHolder() instanceof EditTradeHolder
                    || player.getOpenInventory().getTopInventory().getHolder() instanceof VillagerMenuHolder) {
                player.closeInventory();
            }
        }
        // The maps are cleared only after the closing loop, so anything the close triggers can
        // still find its session during the loop.
        editSessions.clear();
        playerProvidedSlots.clear();
        activeVillagers.clear();
        pendingVanillaRefreshLevels.clear();
    }

    /**
     * Opens any non-trade sub menu: a blank filled inventory, type-specific buttons, then a Back
     * button.
     */
    public void openSubMenu(Player player, Villager villager, VillagerMenuType type) {
        rememberVillager(player, villager);
        Inventory inv = Bukkit.createInventory(new VillagerMenuHolder(type, villager), MAIN_SIZE, title(type));
        fill(inv);

        // MAIN and any other type without a builder fall back to showing the villager summary.
        switch (type) {
            case PROFESSION -> buildProfessionMenu(inv, villager);
            case TYPE -> buildTypeMenu(inv, villager);
            case NAME -> buildNameMenu(inv, villager);
            case AGE -> buildAgeMenu(inv, villager);
            case HEALTH -> buildHealthMenu(inv, villager);
            case AI -> buildAiMenu(inv, villager);
            case PROTECTION -> buildProtectionMenu(inv, villager);
            case OTHER -> buildOtherMenu(inv, villager);
            case CONFIRM_CLEAR_TRADES -> buildConfirmClearMenu(inv, villager);
            case CONFIRM_REFRESH_TRADES -> buildConfirmRefreshMenu(player, inv, villager);
            default -> buildMainFallback(inv, villager);
        }

        // Placed after the builder runs, so the Back button in slot 53 always wins over anything a
        // builder put there.
        inv.setItem(BACK_SLOT, button(Material.ARROW, "&eBack", List.of("&7Return to villager editor.")));
        player.openInventory(inv);
    }

    /**
     * Sends a click to the handler for the menu type; types without a case, such as a fallback
     * menu, ignore clicks. Each handler changes the villager and then reopens a menu so its
     * buttons reflect the change.
     */
    public void handleVillagerMenuClick(Player player, Villager villager, VillagerMenuType type, int slot) {
        switch (type) {
            case MAIN -> handleMainClick(player, villager, slot);
            case PROFESSION -> handleProfessionClick(player, villager, slot);
            case TYPE -> handleTypeClick(player, villager, slot);
            case NAME -> handleNameClick(player, villager, slot);
            case AGE -> handleAgeClick(player, villager, slot);
            case HEALTH -> handleHealthClick(player, villager, slot);
            case AI -> handleAiClick(player, villager, slot);
            case PROTECTION -> handleProtectionClick(player, villager, slot);
            case OTHER -> handleOtherClick(player, villager, slot);
            case CONFIRM_CLEAR_TRADES -> handleConfirmClearClick(player, villager, slot);
            case CONFIRM_REFRESH_TRADES -> handleConfirmRefreshClick(player, villager, slot);
        }
    }

    /**
     * Covers every slot except 10, 12 and 16 with filler, then draws labels and buttons; leaving
     * those three slots alone is what lets refreshEditInventory and openEdit keep items there.
     */
    private void decorateEditInventory(Inventory inv, EditSession session) {
        for (int i = 0; i < inv.getSize(); i++) {
            // Skipping the editable slots keeps a player's placed items from being overwritten by
            // filler.
            if (i == EditTradeHolder.INGREDIENT_ONE_SLOT || i == EditTradeHolder.INGREDIENT_TWO_SLOT || i == EditTradeHolder.RESULT_SLOT) continue;
            inv.setItem(i, filler());
        }

        inv.setItem(1, label(Material.EMERALD, "&eIngredient 1", List.of("&7Required item slot.")));
        inv.setItem(3, label(Material.EMERALD, "&eIngredient 2", List.of("&7Optional item slot.")));
        inv.setItem(7, label(Material.CHEST, "&eResult", List.of("&7Required result slot.")));

        // The lore text is built from the session's current numbers, so each value change needs a
        // redraw before the menu shows it.
        inv.setItem(MAX_USES_DOWN_SLOT, button(Material.RED_DYE, "&cMax uses -1", List.of("&7Current: &f" + session.maxUses())));
        inv.setItem(MAX_USES_UP_SLOT, button(Material.LIME_DYE, "&aMax uses +1", List.of("&7Current: &f" + session.maxUses())));
        inv.setItem(XP_DOWN_SLOT, button(Material.RED_DYE, "&cVillager XP -1", List.of("&7Current: &f" + session.villagerExperience())));
        inv.setItem(XP_UP_SLOT, button(Material.LIME_DYE, "&aVillager XP +1", List.of("&7Current: &f" + session.villagerExperience())));
        inv.setItem(PRICE_DOWN_SLOT, button(Material.RED_DYE, "&cPrice multiplier -0.05", List.of("&7Current: &f" + session.priceMultiplier())));
        inv.setItem(PRICE_UP_SLOT, button(Material.LIME_DYE, "&aPrice multiplier +0.05", List.of("&7Current: &f" + session.priceMultiplier())));
        inv.setItem(DEMAND_DOWN_SLOT, button(Material.RED_DYE, "&cDemand -1", List.of("&7Current: &f" + session.demand())));

        inv.setItem(DEMAND_UP_SLOT, button(Material.LIME_DYE, "&aDemand +1", List.of("&7Current: &f" + session.demand())));
        inv.setItem(SPECIAL_DOWN_SLOT, button(Material.RED_DYE, "&cSpecial price -1", List.of("&7Current: &f" + session.specialPrice())));
        inv.setItem(SPECIAL_UP_SLOT, button(Material.LIME_DYE, "&aSpecial price +1", List.of("&7Current: &f" + session.specialPrice())));
        inv.setItem(RESET_USES_SLOT, button(Material.WATER_BUCKET, "&bReset uses", List.of("&7Current uses: &f" + session.uses())));
        inv.setItem(TOGGLE_EXHAUSTED_SLOT, button(Material.LEVER, "&eToggle exhausted", List.of("&7Sets uses to max or resets to 0.", "&7Current: &f" + session.uses() + "&7/&f" + session.maxUses())));
        inv.setItem(CLEAR_INGREDIENT_ONE_SLOT, button(Material.BARRIER, "&cClear ingredient 1", List.of("&7Required before saving.")));
        inv.setItem(CLEAR_INGREDIENT_TWO_SLOT, button(Material.BARRIER, "&cClear ingredient 2", List.of("&7Optional slot.")));
        inv.setItem(CLEAR_RESULT_SLOT, button(Material.BARRIER, "&cClear result", List.of("&7Required before saving.")));

        inv.setItem(USES_DOWN_SLOT, button(Material.RED_DYE, "&cCurrent uses -1", List.of("&7Current: &f" + session.uses())));
        inv.setItem(USES_UP_SLOT, button(Material.LIME_DYE, "&aCurrent uses +1", List.of("&7Current: &f" + session.uses())));
        inv.setItem(SAVE_SLOT, button(Material.LIME_CONCRETE, "&aSave", List.of("&7Apply this trade to the villager.")));
        // The bottom-right slot here means cancel and return, matching CLOSE_SLOT, and its lore
        // says placed items go back to the player.
        inv.setItem(CLOSE_SLOT, button(Material.BARRIER, "&cCancel / Back", List.of("&7Return unsaved placed items.")));
    }

    /**
     * Shows an offer as a copy of its result item, renamed and given lore with the ingredients,
     * every numeric field and the click actions.
     */
    private ItemStack tradeEntry(MerchantRecipe recipe, int index) {
        ItemStack item = recipe.getResult().clone();
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Trades are numbered from 1 for display, so index 0 is shown as "Trade #1".
            meta.setDisplayName(color("&aTrade #" + (index + 1) + ": &f" + friendly(recipe.getResult())));
            List<String> lore = new ArrayList<>();
            List<ItemStack> ingredients = recipe.getIngredients();
            lore.add(color("&7Ingredient 1: &f" + friendly(ingredients.isEmpty() ? null : ingredients.get(0))));
            lore.add(color("&7Ingredient 2: &f" + friendly(ingredients.size() > 1 ? ingredients.get(1) : null)));
            lore.add(color("&7Max uses: &f" + recipe.getMaxUses()));
            lore.add(color("&7Current uses: &f" + recipe.getUses()));
            lore.add(color("&7Villager XP: &f" + recipe.getVillagerExperience()));
            lore.add(color("&7Price multiplier: &f" + recipe.getPriceMultiplier()));
            lore.add(color("&7Demand: &f" + recipe.getDemand()));
            lore.add(color("&7Special price: &f" + recipe.getSpecialPrice()));
            // An offer counts as exhausted once uses reach max uses; for example 16 uses of 16
            // shows true.
            lore.add(color("&7Disabled/exhausted: &f" + (recipe.getUses() >= recipe.getMaxUses())));
            lore.add("");
            lore.add(color("&eLeft-click: &fEdit"));
            lore.add(color("&eRight-click: &fDelete"));
            lore.add(color("&eShift-left: &fMove up"));
            lore.add(color("&eShift-right: &fMove down"));
            lore.add(color("&eMiddle-click: &fReset uses"));
            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.values());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Starting trade for the add editor: an emerald sold for one emerald, uses 0, max uses 16, XP
     * reward on, villager XP 1, price multiplier 0.05, demand 0 and special price 0, in the order
     * MerchantRecipe's constructor takes them.
     */
    private MerchantRecipe defaultRecipe() {
        // These numbers are what the adjuster buttons start from when a new trade is created.
        MerchantRecipe recipe = new MerchantRecipe(new ItemStack(Material.EMERALD), 0, 16, true, 1, 0.05f, 0, 0);
        recipe.setIngredients(List.of(new ItemStack(Material.EMERALD)));
        return recipe;
    }

    private ItemStack filler() {
        return label(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
    }

    /**
     * Clears the inventory's previous look by putting a filler pane in every slot, so slots not
     * set later show a blank pane rather than staying empty.
     */
    private void fill(Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler());
        }
    }

    /**
     * Same as label; kept separate so clickable items and plain labels read differently at call
     * sites.
     */
    private ItemStack button(Material material, String name, List<String> lore) {
        return label(material, name, lore);
    }

    /**
     * Builds an item with a coloured display name and coloured lore and hides all item flags, so
     * the tooltip shows only this text.
     */
    private ItemStack label(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color(name));
            meta.setLore(lore.stream().map(this::color).toList());
            meta.addItemFlags(ItemFlag.values());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Formats an item as amount and type, for example 3 GOLD_INGOT becomes "3x gold ingot"; empty
     * stacks show "None".
     */
    private String friendly(ItemStack item) {
        if (isEmpty(item)) return "None";
        return item.getAmount() + "x " + item.getType().name().toLowerCase().replace('_', ' ');
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Treats null, any air type and a zero or negative amount as empty; every slot check in this
     * class goes through it.
     */
    public static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    /**
     * Menu titles by type; MAIN and any unlisted type get the generic editor title.
     */
    private String title(VillagerMenuType type) {
        return switch (type) {
            case PROFESSION -> "Villager Profession";
            case TYPE -> "Villager Type";
            case NAME -> "Villager Name";
            case AGE -> "Villager Age";
            case HEALTH -> "Villager Health";
            case AI -> "Villager AI";
            case PROTECTION -> "Villager Protection";
            case OTHER -> "Villager Settings";
            case CONFIRM_CLEAR_TRADES -> "Confirm Clear Trades";
            case CONFIRM_REFRESH_TRADES -> "Confirm Refresh Trades";
            default -> "Villager Editor";
        };
    }

    /**
     * Used for menu types with no dedicated builder, so those screens still show who is being
     * edited.
     */
    private void buildMainFallback(Inventory inv, Villager villager) {
        inv.setItem(22, villagerSummary(villager));
    }

    /**
     * Summary icon with profession, level name, type, offer count and health; health values are
     * rounded to one decimal, so 17.46 becomes 17.5.
     */
    private ItemStack villagerSummary(Villager villager) {
        return button(Material.VILLAGER_SPAWN_EGG, "&bSelected Villager", List.of(
                "&7Profession: &f" + professionDisplayName(villager.getProfession()),
                "&7Level: &f" + levelName(villager.getVillagerLevel()),
                "&7Type: &f" + cleanRegistryName(villager.getVillagerType()),
                "&7Trades: &f" + villager.getRecipeCount(),
                "&7Health: &f" + Math.round(villager.getHealth() * 10.0) / 10.0 + "&7/&f"
                        + Math.round(maxHealth(villager) * 10.0) / 10.0
        ));
    }

    /**
     * Lays out professions from slot 0, a row of level-only buttons at 27 to 31, XP adjusters at
     * 33 and 35, and level-plus-refresh buttons at 36 to 40.
     */
    private void buildProfessionMenu(Inventory inv, Villager villager) {
        Villager.Profession[] professions = Villager.Profession.values();
        // Capped at 27 entries so professions never spill into the level row at slot 27;
        // handleProfessionClick uses the same cap when mapping slots back to professions.
        for (int i = 0; i < professions.length && i < 27; i++) {
            inv.setItem(i, professionButton(professions[i], villager.getProfession()));
        }

        // Slot 27 + n - 1 holds level n; handleProfessionClick turns it back with slot - 26.
        inv.setItem(27, levelButton(1, villager.getVillagerLevel(), false));
        inv.setItem(28, levelButton(2, villager.getVillagerLevel(), false));
        inv.setItem(29, levelButton(3, villager.getVillagerLevel(), false));
        inv.setItem(30, levelButton(4, villager.getVillagerLevel(), false));
        inv.setItem(31, levelButton(5, villager.getVillagerLevel(), false));
        inv.setItem(33, button(Material.RED_DYE, "&cVillager experience -10", List.of("&7Current: &f" + villager.getVillagerExperience())));
        inv.setItem(35, button(Material.LIME_DYE, "&aVillager experience +10", List.of("&7Current: &f" + villager.getVillagerExperience())));
        // Slot 36 + n - 1 holds level n with a trade refresh; handleProfessionClick turns it back
        // with slot - 35 and asks for confirmation first.
        inv.setItem(36, levelButton(1, villager.getVillagerLevel(), true));
        inv.setItem(37, levelButton(2, villager.getVillagerLevel(), true));
        inv.setItem(38, levelButton(3, villager.getVillagerLevel(), true));
        inv.setItem(39, levelButton(4, villager.getVillagerLevel(), true));
        inv.setItem(40, levelButton(5, villager.getVillagerLevel(), true));

        // The career note in slot 44 appears only for unemployed and nitwit villagers and has no
        // click action.
        if (villager.getProfession() == Villager.Profession.NONE || villager.getProfession() == Villager.Profession.NITWIT) {
            inv.setItem(44, button(Material.REDSTONE_TORCH, "&eCareer note", List.of(
                    "&7Unemployed and Nitwit villagers do not",
                    "&7normally gain career trades or level.",
                    villager.getProfession() == Villager.Profession.NITWIT
                            ? "&8But hey, he's trying his best."
                            : "&7Place a workstation or set a profession here."
            )));
        }
    }

    /**
     * Shows the villager types in slots 0 to 26, the current one highlighted; handleTypeClick maps
     * slots back with the same cap of 27.
     */
    private void buildTypeMenu(Inventory inv, Villager villager) {
        Villager.Type[] types = Villager.Type.values();
        for (int i = 0; i < types.length && i < 27; i++) {
            inv.setItem(i, typeButton(types[i], villager.getVillagerType()));
        }
    }

    /**
     * Setting a name needs the /vte name command, so slot 20 only shows instructions; only slots
     * 24 and 31 act on clicks.
     */
    private void buildNameMenu(Inventory inv, Villager villager) {
        inv.setItem(20, button(Material.NAME_TAG, "&eSet custom name", List.of("&7Run &f/vte name <name>&7.", "&7Supports & color codes.")));
        // The raw custom name, colour codes included, is shown after a grey prefix, or "None" when
        // no name is set.
        inv.setItem(22, button(Material.PAPER, "&fCurrent name", List.of("&7" + (villager.getCustomName() == null ? "None" : villager.getCustomName()))));
        inv.setItem(24, button(Material.BARRIER, "&cClear custom name", List.of("&7Also hides the custom name.")));
        inv.setItem(31, button(Material.LEVER, "&eToggle name visible", List.of("&7Current: &f" + villager.isCustomNameVisible())));
    }

    /**
     * The age-lock button's name shows the action a click will take, based on the current lock
     * state.
     */
    private void buildAgeMenu(Inventory inv, Villager villager) {
        inv.setItem(20, button(Material.WHEAT, "&aSet adult", List.of("&7Current adult: &f" + villager.isAdult())));
        inv.setItem(22, button(Material.EGG, "&eSet baby", List.of("&7Current baby: &f" + !villager.isAdult())));
        inv.setItem(24, button(Material.CLOCK, villager.getAgeLock() ? "&aUnlock age" : "&cLock age", List.of("&7Current locked: &f" + villager.getAgeLock())));
    }

    /**
     * Heart buttons move health by 2.0 points, since one heart is two health points;
     * handleHealthClick applies the same amounts.
     */
    private void buildHealthMenu(Inventory inv, Villager villager) {
        inv.setItem(19, button(Material.GOLDEN_APPLE, "&aSet full health", List.of("&7Health: &f" + healthText(villager))));
        inv.setItem(21, button(Material.LIME_DYE, "&aHeal 1 heart", List.of("&7Health: &f" + healthText(villager))));
        inv.setItem(23, button(Material.RED_DYE, "&cDamage 1 heart", List.of("&7Health: &f" + healthText(villager))));
        inv.setItem(29, button(Material.REDSTONE, "&cMax health -1 heart", List.of("&7Max: &f" + maxHealth(villager))));
        inv.setItem(33, button(Material.REDSTONE_BLOCK, "&aMax health +1 heart", List.of("&7Max: &f" + maxHealth(villager))));
    }

    /**
     * Each toggle's label shows the current state in green when on and red when off; handleAiClick
     * flips the matching property.
     */
    private void buildAiMenu(Inventory inv, Villager villager) {
        inv.setItem(19, toggleButton(Material.FEATHER, "AI", villager.hasAI()));
        inv.setItem(21, toggleButton(Material.NOTE_BLOCK, "Silent", villager.isSilent()));
        inv.setItem(23, toggleButton(Material.ANVIL, "Gravity", villager.hasGravity()));
        inv.setItem(25, toggleButton(Material.SLIME_BLOCK, "Collidable", villager.isCollidable()));
        inv.setItem(31, toggleButton(Material.GLOWSTONE_DUST, "Glowing", villager.isGlowing()));
    }

    /**
     * Same toggle layout as the AI menu, at slots 19 to 25, for the survival and despawn
     * properties.
     */
    private void buildProtectionMenu(Inventory inv, Villager villager) {
        inv.setItem(19, toggleButton(Material.SHIELD, "Invulnerable", villager.isInvulnerable()));
        inv.setItem(21, toggleButton(Material.LEAD, "Persistent", villager.isPersistent()));
        inv.setItem(23, toggleButton(Material.ENDER_PEARL, "Remove when far away", villager.getRemoveWhenFarAway()));
        inv.setItem(25, toggleButton(Material.HOPPER, "Can pickup items", villager.getCanPickupItems()));
    }

    /**
     * Fire and freeze counts are in ticks; the set-fire button applies 100 ticks, five seconds at
     * twenty ticks per second.
     */
    private void buildOtherMenu(Inventory inv, Villager villager) {
        inv.setItem(19, button(Material.WATER_BUCKET, "&bClear fire ticks", List.of("&7Current: &f" + villager.getFireTicks())));
        inv.setItem(21, button(Material.FLINT_AND_STEEL, "&cSet fire ticks", List.of("&7Sets 5 seconds of fire.")));
        inv.setItem(23, button(Material.POWDER_SNOW_BUCKET, "&bClear freeze ticks", List.of("&7Current: &f" + villager.getFreezeTicks())));
        inv.setItem(25, button(Material.OBSIDIAN, "&dReset portal cooldown", List.of("&7Current: &f" + villager.getPortalCooldown())));
    }

    /**
     * The count in the lore is read when the menu opens, so it can differ from the count when the
     * player confirms.
     */
    private void buildConfirmClearMenu(Inventory inv, Villager villager) {
        inv.setItem(20, button(Material.LIME_CONCRETE, "&aConfirm clear trades", List.of("&7This removes &f" + villager.getRecipeCount() + " &7offers.")));
        inv.setItem(24, button(Material.RED_CONCRETE, "&cCancel", List.of("&7Keep all trades.")));
    }

    /**
     * Shows the level picked on the profession menu, or the villager's current level when none is
     * pending.
     */
    private void buildConfirmRefreshMenu(Player player, Inventory inv, Villager villager) {
        // The pending level is read but not removed here; only the confirm or cancel click removes
        // it.
        int level = pendingVanillaRefreshLevels.getOrDefault(player.getUniqueId(), villager.getVillagerLevel());
        inv.setItem(20, button(Material.LIME_CONCRETE, "&aConfirm refresh vanilla trades", List.of(
                "&7Set level to &f" + levelName(level) + "&7.",
                "&7Generate all trades up to this level.",
                "&7Master includes Novice through Master trades.",
                "&cThis replaces current custom trades."
        )));
        inv.setItem(22, button(Material.PAPER, "&eWarning", List.of("&7This replaces existing trades.", "&7Repeated use replaces, not duplicates.")));
        inv.setItem(24, button(Material.RED_CONCRETE, "&cCancel", List.of("&7Keep current trades.")));
    }

    /**
     * Main-menu slots map to screens; slots without a case, such as the summary at 22, do nothing.
     */
    private void handleMainClick(Player player, Villager villager, int slot) {
        switch (slot) {
            case 10 -> openTradeList(player, villager);
            case 11 -> openSubMenu(player, villager, VillagerMenuType.PROFESSION);
            case 12 -> openSubMenu(player, villager, VillagerMenuType.TYPE);
            case 13 -> openSubMenu(player, villager, VillagerMenuType.NAME);
            case 14 -> openSubMenu(player, villager, VillagerMenuType.AGE);
            case 15 -> openSubMenu(player, villager, VillagerMenuType.HEALTH);
            case 16 -> openSubMenu(player, villager, VillagerMenuType.AI);
            case 19 -> openSubMenu(player, villager, VillagerMenuType.PROTECTION);
            case 20 -> openSubMenu(player, villager, VillagerMenuType.OTHER);
            case 24 -> openSubMenu(player, villager, VillagerMenuType.CONFIRM_CLEAR_TRADES);
            // Reopening the main menu is how the Refresh button reloads the summary from the live
            // villager.
            case 25 -> openMain(player, villager);
            case CLOSE_SLOT -> player.closeInventory();
        }
    }

    /**
     * Handles each region of the profession menu's layout, then redraws the menu, except where a
     * different screen is opened.
     */
    private void handleProfessionClick(Player player, Villager villager, int slot) {
        Villager.Profession[] professions = Villager.Profession.values();
        // Professions are checked first and capped at slot 27, so the level ranges below never
        // overlap a profession button.
        if (slot >= 0 && slot < professions.length && slot < 27) {
            setProfessionSafely(villager, professions[slot], true);
        } else if (slot >= 27 && slot <= 31) {
            // Level-only buttons: slot 27 gives level 1 and slot 31 gives level 5, with XP reset
            // to that level's minimum, while offers are kept.
            applyVillagerLevel(villager, slot - 26, true);
        } else if (slot == 33) {
            // XP is floored at zero, so 4 XP minus 10 gives 0.
            villager.setVillagerExperience(Math.max(0, villager.getVillagerExperience() - 10));
        } else if (slot == 35) {
            villager.setVillagerExperience(villager.getVillagerExperience() + 10);
        } else if (slot >= 36 && slot <= 40) {
            // Slot 36 gives level 1 and slot 40 gives level 5; the level is stored and the
            // confirmation screen opened instead of changing anything now.
            pendingVanillaRefreshLevels.put(player.getUniqueId(), slot - 35);
            openSubMenu(player, villager, VillagerMenuType.CONFIRM_REFRESH_TRADES);
            return;
        } else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        // Reached for every other slot, including the filler, so any click simply redraws the
        // menu.
        openSubMenu(player, villager, VillagerMenuType.PROFESSION);
    }

    /**
     * Slots 0 to 26 select a villager type in values() order, matching buildTypeMenu's layout.
     */
    private void handleTypeClick(Player player, Villager villager, int slot) {
        Villager.Type[] types = Villager.Type.values();
        if (slot >= 0 && slot < types.length && slot < 27) {
            villager.setVillagerType(types[slot]);
        } else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        openSubMenu(player, villager, VillagerMenuType.TYPE);
    }

    /**
     * Only clear (24) and visibility toggle (31) act here; the set-name button gives command
     * instructions only.
     */
    private void handleNameClick(Player player, Villager villager, int slot) {
        // clearVillagerName works on the remembered villager, which openSubMenu set to this same
        // villager.
        if (slot == 24) clearVillagerName(player);
        else if (slot == 31) villager.setCustomNameVisible(!villager.isCustomNameVisible());
        else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        openSubMenu(player, villager, VillagerMenuType.NAME);
    }

    /**
     * Adult and baby buttons set the state directly; slot 24 flips the age lock.
     */
    private void handleAgeClick(Player player, Villager villager, int slot) {
        if (slot == 20) villager.setAdult();
        else if (slot == 22) villager.setBaby();
        else if (slot == 24) villager.setAgeLock(!villager.getAgeLock());
        else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        openSubMenu(player, villager, VillagerMenuType.AGE);
    }

    /**
     * Health buttons move health or max health by 2.0 points; healing never goes above max health.
     */
    private void handleHealthClick(Player player, Villager villager, int slot) {
        // Full health uses the base max-health value from maxHealth, falling back to 20.0 when the
        // attribute is missing.
        if (slot == 19) villager.setHealth(maxHealth(villager));
        else if (slot == 21) villager.setHealth(Math.min(maxHealth(villager), villager.getHealth() + 2.0));
        else if (slot == 23) villager.damage(2.0);
        else if (slot == 29) changeMaxHealth(villager, -2.0);
        else if (slot == 33) changeMaxHealth(villager, 2.0);
        else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        openSubMenu(player, villager, VillagerMenuType.HEALTH);
    }

    /**
     * Each slot flips one boolean property on the villager, then the menu is redrawn to show it.
     */
    private void handleAiClick(Player player, Villager villager, int slot) {
        if (slot == 19) villager.setAI(!villager.hasAI());
        else if (slot == 21) villager.setSilent(!villager.isSilent());
        else if (slot == 23) villager.setGravity(!villager.hasGravity());
        else if (slot == 25) villager.setCollidable(!villager.isCollidable());
        else if (slot == 31) villager.setGlowing(!villager.isGlowing());
        else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        openSubMenu(player, villager, VillagerMenuType.AI);
    }

    /**
     * Same flip-and-redraw pattern as the AI menu for invulnerability, persistence, despawning and
     * item pickup.
     */
    private void handleProtectionClick(Player player, Villager villager, int slot) {
        if (slot == 19) villager.setInvulnerable(!villager.isInvulnerable());
        else if (slot == 21) villager.setPersistent(!villager.isPersistent());
        else if (slot == 23) villager.setRemoveWhenFarAway(!villager.getRemoveWhenFarAway());
        else if (slot == 25) villager.setCanPickupItems(!villager.getCanPickupItems());
        else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        openSubMenu(player, villager, VillagerMenuType.PROTECTION);
    }

    /**
     * Slot 21 sets fire to 100 ticks; the other buttons reset their tick counter to zero.
     */
    private void handleOtherClick(Player player, Villager villager, int slot) {
        // Clearing fire ticks sets them to 0, which puts out any fire currently burning on the
        // villager.
        if (slot == 19) villager.setFireTicks(0);
        else if (slot == 21) villager.setFireTicks(100);
        else if (slot == 23) villager.setFreezeTicks(0);
        else if (slot == 25) villager.setPortalCooldown(0);
        else if (slot == CLOSE_SLOT) {
            openMain(player, villager);
            return;
        }
        openSubMenu(player, villager, VillagerMenuType.OTHER);
    }

    /**
     * Only slot 20 clears; cancel and back both return to the main menu, and other slots are
     * ignored without a redraw.
     */
    private void handleConfirmClearClick(Player player, Villager villager, int slot) {
        // clearTrades opens the trade list itself, so no redraw of this menu follows.
        if (slot == 20) clearTrades(player, villager);
        else if (slot == 24 || slot == CLOSE_SLOT) openMain(player, villager);
    }

    /**
     * Confirming sets the level and XP, builds fresh offers for every level up to it and replaces
     * the villager's offers when any were produced. Both confirm and cancel drop the pending level
     * and return to the profession menu.
     */
    private void handleConfirmRefreshClick(Player player, Villager villager, int slot) {
        if (slot == 20) {
            // Falls back to the villager's current level when no level is pending for the player.
            int level = pendingVanillaRefreshLevels.getOrDefault(player.getUniqueId(), villager.getVillagerLevel());
            // The count is read before anything changes so the debug log can show offers before
            // and after.
            int beforeCount = villager.getRecipeCount();
            // The level is applied even when generation later fails, so the villager's level and
            // XP change either way.
            applyVillagerLevel(villager, level, true);
            List<MerchantRecipe> generated = generateVanillaTrades(villager, level);
            // An empty result, as for an unemployed or nitwit villager, keeps the existing offers
            // and sends the failure message.
            if (generated.isEmpty()) {
                messages.send(player, "vanilla-trades-failed");
            } else {
                // Replaces rather than adds to the offers, which is why repeating the refresh does
                // not duplicate trades.
                villager.setRecipes(generated);
                messages.send(player, "vanilla-trades-refreshed");
            }
            // The after count is read from the villager, so it equals the generated count only
            // when the offers were replaced.
            logRefresh(villager, level, beforeCount, generated.size(), villager.getRecipeCount());
            // Removed after use so a later confirmation screen falls back to the villager's own
            // level.
            pendingVanillaRefreshLevels.remove(player.getUniqueId());
            openSubMenu(player, villager, VillagerMenuType.PROFESSION);
        } else if (slot == 24 || slot == CLOSE_SLOT) {
            pendingVanillaRefreshLevels.remove(player.getUniqueId());
            openSubMenu(player, villager, VillagerMenuType.PROFESSION);
        }
    }

    /**
     * The label colour and trailing value both show the current state, for example "&aAI: &ftrue"
     * when enabled.
     */
    private ItemStack toggleButton(Material material, String label, boolean enabled) {
        return button(material, (enabled ? "&a" : "&c") + label + ": &f" + enabled, List.of("&7Click to toggle."));
    }

    /**
     * Highlights the current profession with an emerald block and adds notes for unemployed and
     * nitwit villagers.
     */
    private ItemStack professionButton(Villager.Profession profession, Villager.Profession current) {
        boolean selected = profession == current;
        List<String> lore = new ArrayList<>();
        if (selected) lore.add("&aCurrent profession");
        if (profession == Villager.Profession.NONE) {
            lore.add("&7This villager has no profession.");
            lore.add("&7Place a workstation or set a profession here.");
        } else if (profession == Villager.Profession.NITWIT) {
            lore.add("&7Nitwits do not take jobs or trade normally.");
            lore.add("&8But hey, he's trying his best.");
        }
        lore.add("&7Click to select");
        return button(
                selected ? Material.EMERALD_BLOCK : professionIcon(profession),
                (selected ? "&a" : "&e") + professionDisplayName(profession),
                lore
        );
    }

    /**
     * The current type gets an emerald block and an extra "Current type" line; others use a grass
     * block.
     */
    private ItemStack typeButton(Villager.Type type, Villager.Type current) {
        boolean selected = type == current;
        return button(selected ? Material.EMERALD_BLOCK : Material.GRASS_BLOCK, (selected ? "&a" : "&e") + cleanRegistryName(type), selected ? List.of("&aCurrent type", "&7Click to select") : List.of("&7Click to select"));
    }

    /**
     * Builds a level button in one of two kinds: level-only, with a bottle icon that is filled
     * when selected, or level plus refresh, always a writable book.
     */
    private ItemStack levelButton(int level, int current, boolean refreshTrades) {
        boolean selected = level == current;
        List<String> lore = new ArrayList<>();
        if (selected) lore.add("&aCurrent level");
        lore.add("&7Minimum XP: &f" + getMinimumXpForLevel(level));
        if (refreshTrades) {
            lore.add("&eRefresh vanilla trades");
            lore.add("&7Generates all trades up to this villager's level.");
            lore.add("&7Master includes Novice through Master trades.");
            lore.add("&cThis replaces current custom trades after confirmation.");
        } else {
            lore.add("&7Click to set level only.");
            lore.add("&7Existing trades are preserved.");
        }
        // The name ends in " Level Only" or " + Refresh Trades", so the two rows read differently
        // even though both show the level name.
        return button(
                refreshTrades ? Material.WRITABLE_BOOK : (selected ? Material.EXPERIENCE_BOTTLE : Material.GLASS_BOTTLE),
                (selected ? "&a" : "&e") + levelName(level) + (refreshTrades ? " + Refresh Trades" : " Level Only"),
                lore
        );
    }

    /**
     * Turns a registry value into a readable name: the key's path for Keyed values, otherwise the
     * text after the last colon of toString. For example a key of plains becomes "Plains".
     */
    private String cleanRegistryName(Object value) {
        String raw;
        // For a Keyed value only the key part without its namespace is used, so the namespace
        // never appears.
        if (value instanceof Keyed keyed) raw = keyed.getKey().getKey();
        else {
            // Non-keyed values fall back to their string form, which is cut after the last colon
            // when one exists.
            raw = value.toString();
            int colon = raw.lastIndexOf(':');
            // A colon as the last character is left in place, so the substring is never empty.
            if (colon >= 0 && colon < raw.length() - 1) {
                raw = raw.substring(colon + 1);
            }
        }
        return titleCase(raw);
    }

    /**
     * Known professions get a fixed name showing their job-site block; anything else falls back to
     * a cleaned registry name.
     */
    private String professionDisplayName(Villager.Profession profession) {
        if (profession == Villager.Profession.NONE) return "Unemployed - Needs a Job Site";
        if (profession == Villager.Profession.NITWIT) return "Nitwit - Professional Freeloader";
        if (profession == Villager.Profession.ARMORER) return "Armorer - Blast Furnace";
        if (profession == Villager.Profession.BUTCHER) return "Butcher - Smoker";
        if (profession == Villager.Profession.CARTOGRAPHER) return "Cartographer - Cartography Table";
        if (profession == Villager.Profession.CLERIC) return "Cleric - Brewing Stand";
        if (profession == Villager.Profession.FARMER) return "Farmer - Composter";
        if (profession == Villager.Profession.FISHERMAN) return "Fisherman - Barrel";
        if (profession == Villager.Profession.FLETCHER) return "Fletcher - Fletching Table";
        if (profession == Villager.Profession.LEATHERWORKER) return "Leatherworker - Cauldron";
        if (profession == Villager.Profession.LIBRARIAN) return "Librarian - Lectern";
        if (profession == Villager.Profession.MASON) return "Mason - Stonecutter";
        if (profession == Villager.Profession.SHEPHERD) return "Shepherd - Loom";
        if (profession == Villager.Profession.TOOLSMITH) return "Toolsmith - Smithing Table";
        if (profession == Villager.Profession.WEAPONSMITH) return "Weaponsmith - Grindstone";
        // Professions not listed above are shown through cleanRegistryName, so new ones still get
        // a readable title.
        return cleanRegistryName(profession);
    }

    /**
     * Uses each profession's job-site block as its icon, with a lectern for professions not
     * listed.
     */
    private Material professionIcon(Villager.Profession profession) {
        if (profession == Villager.Profession.NONE) return Material.OAK_SIGN;
        if (profession == Villager.Profession.NITWIT) return Material.GREEN_BED;
        if (profession == Villager.Profession.ARMORER) return Material.BLAST_FURNACE;
        if (profession == Villager.Profession.BUTCHER) return Material.SMOKER;
        if (profession == Villager.Profession.CARTOGRAPHER) return Material.CARTOGRAPHY_TABLE;
        if (profession == Villager.Profession.CLERIC) return Material.BREWING_STAND;
        if (profession == Villager.Profession.FARMER) return Material.COMPOSTER;
        if (profession == Villager.Profession.FISHERMAN) return Material.BARREL;
        if (profession == Villager.Profession.FLETCHER) return Material.FLETCHING_TABLE;
        if (profession == Villager.Profession.LEATHERWORKER) return Material.CAULDRON;
        if (profession == Villager.Profession.LIBRARIAN) return Material.LECTERN;
        if (profession == Villager.Profession.MASON) return Material.STONECUTTER;
        if (profession == Villager.Profession.SHEPHERD) return Material.LOOM;
        if (profession == Villager.Profession.TOOLSMITH) return Material.SMITHING_TABLE;
        if (profession == Villager.Profession.WEAPONSMITH) return Material.GRINDSTONE;
        // Fallback icon for professions without their own entry.
        return Material.LECTERN;
    }

    /**
     * Levels 1 to 5 get their tier names; any other number shows as "Level n".
     */
    private String levelName(int level) {
        return switch (level) {
            case 1 -> "Novice";
            case 2 -> "Apprentice";
            case 3 -> "Journeyman";
            case 4 -> "Expert";
            case 5 -> "Master";
            default -> "Level " + level;
        };
    }

    /**
     * Clamps the level to 1 through 5 before the lookup, so 0 gives 0 XP and 9 gives 250 XP, the
     * same as level 5.
     */
    public int getMinimumXpForLevel(int level) {
        // After the clamp only 1 to 5 reach the switch, so the default case is never taken.
        return switch (Math.max(1, Math.min(5, level))) {
            case 1 -> 0;
            case 2 -> 10;
            case 3 -> 70;
            case 4 -> 150;
            case 5 -> 250;
            default -> 0;
        };
    }

    /**
     * Lower-cases, treats hyphens as underscores and capitalises each word, so "SNOWY_TAIGA"
     * becomes "Snowy Taiga".
     */
    private String titleCase(String raw) {
        // Splitting on underscores leaves empty pieces for leading or repeated separators; the
        // loop below skips them.
        String[] words = raw.toLowerCase().replace('-', '_').split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            // Skips blank pieces so "a__b" gives "A B" rather than an extra space.
            if (word.isBlank()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) result.append(word.substring(1));
        }
        // If every piece was blank, such as "__", the raw input is returned instead of an empty
        // name.
        return result.isEmpty() ? raw : result.toString();
    }

    /**
     * Health and max health, each rounded to one decimal, for example "12.5/20.0".
     */
    private String healthText(Villager villager) {
        return Math.round(villager.getHealth() * 10.0) / 10.0 + "/" + Math.round(maxHealth(villager) * 10.0) / 10.0;
    }
    /**
     * Reads the base value, so modifiers on the attribute are not included; 20.0 is used when the
     * villager has no max-health attribute.
     */
    private double maxHealth(Villager villager) {
        AttributeInstance attribute = villager.getAttribute(Attribute.MAX_HEALTH);
        return attribute == null ? 20.0 : attribute.getBaseValue();
    }
    /**
     * Changes base max health by delta but never below 2.0, one heart; does nothing when the
     * attribute is missing.
     */
    private void changeMaxHealth(Villager villager, double delta) {
        AttributeInstance attribute = villager.getAttribute(Attribute.MAX_HEALTH);
        if (attribute == null) return;
        // For example a base of 3.0 with delta -2.0 gives 1.0, which is raised to 2.0.
        double newMax = Math.max(2.0, attribute.getBaseValue() + delta);
        attribute.setBaseValue(newMax);
        // Current health is lowered to the new maximum when it would otherwise be above it.
        if (villager.getHealth() > newMax) villager.setHealth(newMax);
    }

    /**
     * Clamps the level to 1 through 5 before setting it; with adjustXp the villager's XP is set to
     * that level's minimum, for example 70 for level 3.
     */
    public void applyVillagerLevel(Villager villager, int level, boolean adjustXp) {
        // Out-of-range input is clamped rather than rejected, so 0 becomes 1 and 8 becomes 5.
        int safeLevel = Math.max(1, Math.min(5, level));
        villager.setVillagerLevel(safeLevel);
        // When adjustXp is false the XP is left as it was, even if it does not match the new
        // level.
        if (adjustXp) {
            villager.setVillagerExperience(getMinimumXpForLevel(safeLevel));
        }
    }

    /**
     * With preserveTrades the offers are copied before the profession changes and written back
     * after, so the offer list is the same before and after the change.
     */
    public void setProfessionSafely(Villager villager, Villager.Profession profession, boolean preserveTrades) {
        // The copy is taken before setProfession so it holds the offers as they were beforehand.
        List<MerchantRecipe> recipes = preserveTrades ? new ArrayList<>(villager.getRecipes()) : List.of();
        villager.setProfession(profession);
        if (preserveTrades) {
            villager.setRecipes(recipes);
        }
    }

    /**
     * Writes a clone of the recipe at an in-range index; any other index leaves the villager
     * unchanged.
     */
    public void replaceTradeAtIndex(Villager villager, int index, MerchantRecipe newRecipe) {
        List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
        if (index >= 0 && index < recipes.size()) {
            // Storing a clone means later changes to newRecipe do not reach the villager's offer.
            recipes.set(index, cloneRecipe(newRecipe));
            villager.setRecipes(recipes);
        }
    }

    /**
     * Copies every field and clones the result and ingredient stacks; uses are clamped to between
     * 0 and max uses, so 20 uses with max 16 becomes 16.
     */
    public MerchantRecipe cloneRecipe(MerchantRecipe source) {
        // The arguments follow MerchantRecipe's constructor order: result, uses, max uses, XP
        // reward flag, villager XP, price multiplier, demand, special price.
        MerchantRecipe recipe = new MerchantRecipe(
                source.getResult().clone(),
                Math.max(0, Math.min(source.getUses(), source.getMaxUses())),
                source.getMaxUses(),
                source.hasExperienceReward(),
                source.getVillagerExperience(),
                source.getPriceMultiplier(),
                source.getDemand(),
                source.getSpecialPrice()
        );
        // Ingredients are cloned one by one so the copy shares no ItemStack with the source.
        recipe.setIngredients(source.getIngredients().stream().map(ItemStack::clone).toList());
        return recipe;
    }

    /**
     * Collects offers from throw-away villagers spawned at each level from 1 up to the target,
     * removing duplicates while keeping first-seen order. Returns an empty list for unemployed or
     * nitwit villagers.
     */
    public List<MerchantRecipe> generateVanillaTrades(Villager villager, int targetLevel) {
        // These two professions return no offers, which the confirm handler treats as failure and
        // keeps the current trades.
        if (villager.getProfession() == Villager.Profession.NONE || villager.getProfession() == Villager.Profession.NITWIT) {
            return List.of();
        }

        Location location = villager.getLocation();
        // A LinkedHashMap keeps offers in the order first seen, so lower-level trades come before
        // higher ones.
        Map<String, MerchantRecipe> generated = new LinkedHashMap<>();
        int safeTargetLevel = Math.max(1, Math.min(5, targetLevel));

        // Each level gets its own temporary villager, so level n adds whatever that villager
        // offers on top of levels 1 to n-1.
        for (int level = 1; level <= safeTargetLevel; level++) {
            int currentLevel = level;
            // The consumer runs before the entity is added to the world, so the copy already has
            // the source villager's type and profession and this level when it appears.
            Villager temporary = location.getWorld().spawn(location, Villager.class, spawned -> {
                spawned.setVillagerType(villager.getVillagerType());
                spawned.setProfession(villager.getProfession());
                spawned.setVillagerLevel(currentLevel);
                spawned.setVillagerExperience(getMinimumXpForLevel(currentLevel));
                // The temporary villager is frozen, silent, invisible, invulnerable and not
                // collidable, so it cannot be seen or disturbed during its short life.
                spawned.setAI(false);
                spawned.setSilent(true);
                spawned.setInvisible(true);
                spawned.setInvulnerable(true);
                spawned.setCollidable(false);
                spawned.setPersistent(false);
                spawned.setRemoveWhenFarAway(true);
            });

            // The finally block removes the temporary villager even if reading or cloning its
            // offers throws.
            try {
                for (MerchantRecipe recipe : temporary.getRecipes()) {
                    // putIfAbsent keeps the first offer with a given signature, so identical
                    // offers from several levels appear only once.
                    generated.putIfAbsent(recipeSignature(recipe), cloneRecipe(recipe));
                }
            } finally {
                // Removing straight away means no extra villager is left standing at the source
                // villager's location.
                temporary.remove();
            }
        }
        // Returned as a new mutable list in insertion order, ready for setRecipes.
        return new ArrayList<>(generated.values());
    }

    /**
     * Builds a key from the result, each ingredient, max uses, villager XP and price multiplier,
     * joined by "|"; uses, demand and special price are left out, so offers differing only in
     * those count as the same.
     */
    private String recipeSignature(MerchantRecipe recipe) {
        StringBuilder signature = new StringBuilder(itemSignature(recipe.getResult()));
        for (ItemStack ingredient : recipe.getIngredients()) {
            signature.append('|').append(itemSignature(ingredient));
        }
        // Max uses, XP and price multiplier follow the items, so equal items with different limits
        // or pricing stay separate offers.
        signature.append('|').append(recipe.getMaxUses());
        signature.append('|').append(recipe.getVillagerExperience());
        signature.append('|').append(recipe.getPriceMultiplier());
        return signature.toString();
    }

    /**
     * Type key, amount and the meta's string form, so two stacks of the same type with different
     * meta give different signatures; empty stacks give "empty".
     */
    private String itemSignature(ItemStack item) {
        if (isEmpty(item)) return "empty";
        // The meta string is included so that items of the same type with different meta are kept
        // apart.
        return item.getType().getKey() + ":" + item.getAmount() + ":" + item.getItemMeta();
    }

    /**
     * Writes one info line per refresh only when settings.verbose-debug is true in the plugin
     * config; the default is false.
     */
    private void logRefresh(Villager villager, int targetLevel, int beforeCount, int generatedCount, int afterCount) {
        // The config is read on every call, so changing the setting takes effect on the next
        // refresh.
        if (!plugin.getConfig().getBoolean("settings.verbose-debug", false)) return;
        plugin.getLogger().info("Vanilla trade refresh: profession=" + professionDisplayName(villager.getProfession())
                + ", targetLevel=" + targetLevel
                + ", generatedRecipeCount=" + generatedCount
                + ", beforeRecipeCount=" + beforeCount
                + ", afterRecipeCount=" + afterCount);
    }


    /**
     * Empties flagged slots without giving their items back; used on save, when those items have
     * become part of the trade.
     */
    public void consumePlayerProvidedItems(Inventory inv, UUID sessionId) {
        boolean[] provided = playerProvidedSlots.get(sessionId);
        if (provided == null) return;
        int[] slots = {EditTradeHolder.INGREDIENT_ONE_SLOT, EditTradeHolder.INGREDIENT_TWO_SLOT, EditTradeHolder.RESULT_SLOT};
        for (int slot : slots) {
            // Only player-provided slots are emptied; items copied from the existing trade are
            // left for the next screen to replace.
            if (provided[slot]) {
                inv.setItem(slot, null);
            }
        }
    }

    /**
     * Empties one editable slot. A flagged item goes back to the player and its flag is cleared;
     * an unflagged item is simply removed.
     */
    public void clearEditableSlot(Player player, Inventory inv, UUID sessionId, int slot) {
        boolean[] provided = playerProvidedSlots.get(sessionId);
        // A missing flag array, such as after the session is discarded, is handled like an
        // unflagged slot.
        if (provided != null && provided[slot]) {
            ItemStack item = inv.getItem(slot);
            if (!isEmpty(item)) {
                giveOrDrop(player, item.clone());
            }
            provided[slot] = false;
        }
        // The slot is emptied in every case, so clearing a slot filled from the existing trade
        // leaves it empty without giving anything to the player.
        inv.setItem(slot, null);
    }
}
