/*
 * The rules and error paths the jobs rest on: the trade editor's clamps and validation, where
 * placed items go, the offer edges, refresh for villagers without a job, and commands that can't
 * act.
 */
package com.telrero.villagertradeeditor;

import static com.telrero.villagertradeeditor.PluginRun.offer;
import static com.telrero.villagertradeeditor.PluginRun.results;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrero.villagertradeeditor.gui.EditSession;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {

    @TempDir
    Path folder;
    PluginRun run;
    Villager villager;

    @BeforeEach
    void start() throws Exception {
        run = new PluginRun(folder);
        // Each give fills one of Steve's first three slots, so inventoryItems can compare them
        // before and after.
        run.run("join Steve op", "spawn farmer 2", "give Steve paper 3", "give Steve wheat 2", "give Steve tnt");
        villager = run.villager(1);
    }

    /** The trade list of villager 1, opened in selection mode. */
    private void openTradeList() {
        run.run("as Steve vte select", "interact Steve 1");
        run.click(10);
    }

    private String inventoryItems() {
        Inventory inventory = run.inventory("Steve");
        // The list's string carries each slot's type and amount, so one equality check covers
        // both.
        return java.util.stream.IntStream.range(0, 3).mapToObj(inventory::getItem).toList().toString();
    }

    @Test
    void editSessionClampsItsSteps() {
        // Traced from uses 3 of 3: max 2 pulls uses to 2; max cannot drop below 1 and uses follow;
        // uses are capped at max 1 and floored at 0; exhausted toggles uses between 0 and the max.
        EditSession session = new EditSession(0, offer(Material.PAPER, 3, 3));
        session.changeMaxUses(-1);
        assertEquals(List.of(2, 2), List.of(session.maxUses(), session.uses()));
        session.changeMaxUses(-5);
        assertEquals(List.of(1, 1), List.of(session.maxUses(), session.uses()));
        session.changeUses(5);
        assertEquals(1, session.uses());
        session.changeUses(-5);
        assertEquals(0, session.uses());
        session.toggleExhausted();
        assertEquals(1, session.uses());
        session.toggleExhausted();
        assertEquals(0, session.uses());

        // The multiplier starts at 0.05; two steps down stop at 0, three steps up reach 0.15, and
        // experience 0 stays 0 after a step of -2.
        session.changePriceMultiplier(-0.05f);
        session.changePriceMultiplier(-0.05f);
        assertEquals(0.0f, session.priceMultiplier());
        for (int i = 0; i < 3; i++) {
            session.changePriceMultiplier(0.05f);
        }
        assertEquals(0.15f, session.priceMultiplier());
        session.changeVillagerExperience(-2);
        assertEquals(0, session.villagerExperience());
    }

    @Test
    void saveNeedsIngredientOneAndResult() {
        openTradeList();
        // With only a result placed, the save is refused.
        run.click(45, 55, 16);
        assertTrue(run.run("click Steve 49").contains("Ingredient 1 and the result are required."));
        // Ingredient 1 is now placed, so the same refusal means 43 emptied the result.
        run.click(43, 54, 10);
        assertTrue(run.run("click Steve 49").contains("Ingredient 1 and the result are required."));

        // A refused save keeps the editor and its placed items open and adds no offer.
        assertEquals("Add Villager Trade", run.title("Steve"));
        assertEquals(Material.PAPER, run.top("Steve").getItem(10).getType());
        assertEquals(2, villager.getRecipeCount());
    }

    @Test
    void placedItemsGoBackOnCancelClearAndClose() {
        String before = inventoryItems();
        openTradeList();
        // Papers go into slot 10, then wheat replaces them there; TNT goes to the result and 36
        // empties slot 10.
        run.click(45, 54, 10, 55, 10);
        assertEquals(Material.WHEAT, run.top("Steve").getItem(10).getType());
        run.click(56, 16, 36);
        assertNull(run.top("Steve").getItem(10));
        // Cancelling with 53 must hand back every item however it was moved, leaving the first
        // three slots as before.
        run.click(53);
        assertEquals("Villager Trades", run.title("Steve"));
        assertEquals(before, inventoryItems());

        run.click(45, 54, 12);
        // Closing the menu instead of cancelling must return the placed papers too.
        run.run("close Steve");
        assertEquals(before, inventoryItems());

        // Selection mode is still on, so the same interaction reopens the main menu.
        run.run("interact Steve 1");
        // Editing offer 0, 36 and 43 empty its slots; cancelling must keep the offer unchanged and
        // give Steve none of its items.
        run.click(10, 0, 36, 43);
        assertNull(run.top("Steve").getItem(10));
        run.click(53);
        assertEquals(before, inventoryItems());
        assertEquals(Material.COMPOSTER, villager.getRecipe(0).getResult().getType());
    }

    @Test
    void offerEdgesAndUseClamp() {
        // Paper's offer has 20 uses, more than its maximum of 16.
        villager.setRecipes(List.of(offer(Material.PAPER, 20, 16), offer(Material.WHEAT, 0, 10)));
        openTradeList();
        // Moving the first offer earlier, the last later, and right- or middle-clicking empty slot
        // 2 must change nothing, not even the excess uses.
        run.run("click Steve 0 shift_left", "click Steve 1 shift_right", "click Steve 2 right", "click Steve 2 middle");
        assertEquals(List.of(Material.PAPER, Material.WHEAT), results(villager));
        assertEquals(20, villager.getRecipe(0).getUses());

        // Saving the paper offer unchanged pulls its uses down to the maximum of 16.
        run.click(0, 49);
        assertEquals(List.of(16, 16), List.of(villager.getRecipe(0).getUses(), villager.getRecipe(0).getMaxUses()));
    }

    @Test
    void refreshKeepsTheOffersOfVillagersWithoutAJob() {
        run.run("spawn nitwit 1");
        Villager nitwit = run.villager(2);
        nitwit.setRecipes(List.of(offer(Material.PAPER, 0, 10)));
        run.run("as Steve vte select", "interact Steve 2");
        run.click(11, 37);
        // The nitwit's offers survive the refresh, yet the test expects its level to become 2, the
        // refresh target of slot 37.
        assertTrue(run.run("click Steve 20").contains("This villager has no vanilla trades"));
        assertEquals(List.of(Material.PAPER), results(nitwit));
        assertEquals(2, nitwit.getVillagerLevel());
    }

    @Test
    void commandsThatCannotAct() {
        // Neither command can act before any editor has been opened.
        assertTrue(run.run("as Steve vte name Bob").contains("Open a villager's editor first."));
        assertTrue(run.run("as Steve vte clearname").contains("Open a villager's editor first."));
        run.run("as Steve vte select", "interact Steve 1", "close Steve");
        villager.remove();
        // The editor was opened, but its villager is gone, so naming still fails.
        assertTrue(run.run("as Steve vte name Bob").contains("Open a villager's editor first."));

        run.run("join Alex");
        assertTrue(run.run("as Alex vte tool").contains("You do not have permission"));
        assertNull(run.inventory("Alex").getItem(0));
        // The console has the permission, so it gets past that check and is refused only because
        // it is not a player.
        assertTrue(run.run("console vte tool").contains("Only players can use this command."));
        for (String line : List.of("as Steve vte", "as Steve vte name", "as Steve vte bogus")) {
            // No subcommand, name without a name, and an unknown word each give the usage message.
            assertTrue(run.run(line).contains("Usage: /vte"), line);
        }
    }
}
