/*
 * One test for each of the plugin's jobs, reached as a player reaches them: commands, right-clicks
 * and clicks on the menus' raw slots, through the stand-in server's console.
 */
package com.telrero.villagertradeeditor;

import static com.telrero.villagertradeeditor.PluginRun.offer;
import static com.telrero.villagertradeeditor.PluginRun.results;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobsTest {

    /**
     * JUnit makes a new empty directory for each test, so the plugin writes its config.yml afresh
     * and no test sees another's files.
     */
    @TempDir
    Path folder;
    PluginRun run;
    Villager villager;

    @BeforeEach
    void start() throws Exception {
        run = new PluginRun(folder);
        // Steve must be an operator to have the use permission, as the deop steps below show; the
        // farmer spawns at level 2 with two offers, which the summary reports as "Level:
        // Apprentice" and "Trades: 2".
        run.run("join Steve op", "spawn farmer 2");
        villager = run.villager(1);
    }

    /** Selection mode on and villager 1's main menu open. */
    private void openMain() {
        // Both lines go through one run call; calling this twice in one test would turn selection
        // mode off again, because select toggles.
        run.run("as Steve vte select", "interact Steve 1");
    }

    @Test
    void enableWritesConfigAndDisableGivesPlacedItemsBack() {
        assertTrue(Files.exists(folder.resolve("plugins/VillagerTradeEditor/config.yml")));
        run.run("give Steve paper 3", "as Steve villagertrades select", "interact Steve 1");
        // 10 opens the trade list, 45 the add-trade editor, 54 picks up the papers from Steve's
        // inventory and 16 places them in the editor, so slot 0 is empty before shutdown.
        run.click(10, 45, 54, 16);
        assertNull(run.inventory("Steve").getItem(0));

        // Stopping disables the plugin, and the test expects that to close the editor and return
        // all three placed papers to slot 0.
        run.console.stop();

        assertEquals("Inventory", run.title("Steve"));
        assertEquals(3, run.inventory("Steve").getItem(0).getAmount());
    }

    @Test
    void toolCommandGivesTheToolOrDropsIt() {
        assertTrue(run.run("as Steve vte tool").contains("You received the villager editor tool."));
        assertEquals(Material.NAME_TAG, run.inventory("Steve").getItem(0).getType());

        // 2304 TNT is 36 stacks of 64, enough to fill a player's 36 storage slots, so the tool has
        // no room and is reported as dropped.
        run.run("join Alex op", "give Alex tnt 2304");
        assertTrue(run.run("as Alex vte tool").contains("dropped 1x NAME_TAG"));
    }

    @Test
    void toolOpensTheMainMenuOnVillagersOnly() {
        run.run("join Alex", "as Steve vte tool");
        // Alex is a player, not a villager, so holding the tool opens nothing and the interaction
        // is cancelled.
        assertTrue(run.run("interact Steve Alex").contains("interaction cancelled"));
        assertEquals("Inventory", run.title("Steve"));

        assertTrue(run.run("interact Steve 1").contains("Opened the villager editor."));
        assertEquals("Villager Editor", run.title("Steve"));

        // Closing first makes the next title check meaningful; without op the tool is refused even
        // on a villager.
        run.run("close Steve", "deop Steve");
        assertTrue(run.run("interact Steve 1").contains("You do not have permission"));
        assertEquals("Inventory", run.title("Steve"));
    }

    @Test
    void selectionModeOpensTheMenuWithoutTheTool() {
        // With neither the tool nor selection mode, right-clicking the villager must leave no menu
        // open.
        run.run("interact Steve 1");
        assertEquals("Inventory", run.title("Steve"));
        assertTrue(run.run("as Steve vte select").contains("Selection mode on"));
        run.run("interact Steve 1");
        assertEquals("Villager Editor", run.title("Steve"));

        run.run("close Steve");
        assertTrue(run.run("as Steve vte select").contains("Selection mode off"));
        run.run("interact Steve 1");
        assertEquals("Inventory", run.title("Steve"));

        run.run("as Steve vte select", "deop Steve");
        assertTrue(run.run("interact Steve 1").contains("You do not have permission"));
        // Op is restored directly, not through select; the test expects no menu afterwards, so the
        // refused interaction must also have ended selection mode.
        run.player("Steve").setOp(true);
        run.run("interact Steve 1");
        assertEquals("Inventory", run.title("Steve"));
    }

    @Test
    void mainMenuSummarisesAndOpensEachScreen() {
        openMain();
        // Slot 22 holds the summary of the level 2 farmer with two offers and full health of 20.
        assertEquals(List.of("Profession: Farmer - Composter", "Level: Apprentice", "Type: Plains", "Trades: 2", "Health: 20.0/20.0"), run.lore("Steve", 22));

        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 24};
        String[] titles = {"Villager Trades", "Villager Profession", "Villager Type", "Villager Name", "Villager Age",
                "Villager Health", "Villager AI", "Villager Protection", "Villager Settings", "Confirm Clear Trades"};
        // Each pass clicks a button, expects its screen, then clicks 53 to come back, so slot 53
        // must be Back on every one of the ten screens; for example slot 24 opens Confirm Clear
        // Trades.
        for (int i = 0; i < slots.length; i++) {
            run.click(slots[i]);
            assertEquals(titles[i], run.title("Steve"));
            run.click(53);
            assertEquals("Villager Editor", run.title("Steve"));
        }

        // The offers are removed behind the menu's back, so "Trades: 0" after clicking 25 shows
        // that 25 redraws the summary from the villager.
        villager.setRecipes(List.of());
        run.click(25);
        assertEquals("Trades: 0", run.lore("Steve", 22).get(3));

        run.run("give Steve paper");
        // Raw slot 54 lies in Steve's own inventory; while the main menu is open, clicks there and
        // drags that cover a top and a bottom slot are both cancelled, so the paper stays in slot
        // 0.
        assertTrue(run.run("click Steve 54").contains("click cancelled"));
        assertTrue(run.run("drag Steve 20 60").contains("drag cancelled"));
        assertEquals(Material.PAPER, run.inventory("Steve").getItem(0).getType());
        // On the main menu itself, 53 closes the menu instead of going back.
        run.click(53);
        assertEquals("Inventory", run.title("Steve"));
    }

    @Test
    void tradeListDeletesMovesAndResetsOffers() {
        // Three offers with uses 5, 0 and 0, each with at most 10 uses; only paper's count is
        // non-zero, so the middle-click reset below has something to show.
        villager.setRecipes(List.of(offer(Material.PAPER, 5, 10), offer(Material.WHEAT, 0, 10), offer(Material.TNT, 0, 10)));
        openMain();
        run.click(10);
        // The list numbers offers from 1 while slots count from 0.
        assertEquals("Trade #1: 1x paper", ChatColor.stripColor(run.top("Steve").getItem(0).getItemMeta().getDisplayName()));

        // Traced from [PAPER, WHEAT, TNT]: shift-right on 0 moves paper one later to [WHEAT,
        // PAPER, TNT], then shift-left on 2 moves TNT one earlier to [WHEAT, TNT, PAPER].
        run.run("click Steve 0 shift_right", "click Steve 2 shift_left");
        assertEquals(List.of(Material.WHEAT, Material.TNT, Material.PAPER), results(villager));
        // Paper now sits in slot 2; middle-click sets its 5 uses back to 0.
        run.run("click Steve 2 middle");
        assertEquals(0, villager.getRecipe(2).getUses());
        // Right-click deletes wheat, and the list redraws so TNT moves up to slot 0.
        assertTrue(run.run("click Steve 0 right").contains("Trade deleted."));
        assertEquals(List.of(Material.TNT, Material.PAPER), results(villager));
        assertEquals(Material.TNT, run.top("Steve").getItem(0).getType());
    }

    @Test
    void tradeEditorStepsPlacesAndSavesOffers() {
        run.run("give Steve paper 3", "give Steve wheat 2");
        openMain();
        run.click(10, 45);
        assertEquals("Add Villager Trade", run.title("Steve"));
        // These twenty clicks step the new offer's numbers; the save below shows where they end:
        // uses 1, max uses 17, experience 2, demand 1, special price 1 and price multiplier 0.1.
        run.click(19, 20, 20, 21, 22, 22, 23, 24, 24, 25, 28, 28, 29, 30, 30, 32, 31, 34, 34, 33);
        assertEquals(List.of("Current: 17"), run.lore("Steve", 20));
        // A drag that touches the editor's top slot 10 is cancelled, while one kept within Steve's
        // inventory, raw slots 60 and 61, is allowed.
        assertTrue(run.run("drag Steve 10 60").contains("drag cancelled"));
        assertTrue(run.run("drag Steve 60 61").contains("drag allowed"));

        // Papers go from raw slot 54 into ingredient slot 10 and wheat from 55 into result slot
        // 16.
        run.click(54, 10, 55, 16);
        assertTrue(run.run("click Steve 49").contains("Trade saved."));
        assertEquals("Villager Trades", run.title("Steve"));
        // Saving uses the placed items for the offer instead of handing them back, so slot 0 stays
        // empty.
        assertNull(run.inventory("Steve").getItem(0));
        // The farmer's two offers fill indexes 0 and 1, so the new one is appended at index 2.
        MerchantRecipe saved = villager.getRecipe(2);
        assertEquals("[3x PAPER] -> 2x WHEAT", saved.getIngredients() + " -> " + saved.getResult());
        assertEquals(List.of(1, 17, 2, 1, 1), List.of(saved.getUses(), saved.getMaxUses(), saved.getVillagerExperience(), saved.getDemand(), saved.getSpecialPrice()));
        assertEquals(0.1f, saved.getPriceMultiplier());

        run.click(2);
        assertEquals("Edit Villager Trade", run.title("Steve"));
        assertEquals(Material.PAPER, run.top("Steve").getItem(10).getType());
        run.run("give Steve paper 2", "click Steve 54");
        // The test expects the cancelled double-click to leave all three papers in slot 10 instead
        // of gathering them onto the cursor.
        assertTrue(run.run("click Steve 55 double_click").contains("click cancelled"));
        assertEquals(3, run.top("Steve").getItem(10).getAmount());
        // 19 lowers max uses from 17 to 16; the count stays 3, so saving an edited offer replaces
        // it rather than appending.
        run.click(19, 49);
        assertEquals(3, villager.getRecipeCount());
        assertEquals(16, villager.getRecipe(2).getMaxUses());
        assertEquals(Material.WHEAT, villager.getRecipe(2).getResult().getType());
    }

    @Test
    void clearingAllTradesNeedsConfirmation() {
        openMain();
        run.click(24);
        assertEquals("Confirm Clear Trades", run.title("Steve"));
        // Clicking 24 on the confirm screen changes nothing; 53 returns to the main menu with both
        // offers kept.
        run.click(24, 24, 53);
        assertEquals("Villager Editor", run.title("Steve"));
        assertEquals(2, villager.getRecipeCount());

        run.click(10, 46);
        // Opened from the trade list with 46, the confirm screen's slot 20 clears every offer and
        // returns to that list.
        assertTrue(run.run("click Steve 20").contains("All trades cleared."));
        assertEquals(0, villager.getRecipeCount());
        assertEquals("Villager Trades", run.title("Steve"));
    }

    @Test
    void professionMenuSetsProfessionLevelAndExperience() {
        openMain();
        run.click(11, 3);
        assertEquals(Villager.Profession.CARTOGRAPHER, villager.getProfession());
        assertEquals(List.of(Material.COMPOSTER, Material.EMERALD), results(villager));

        run.click(29);
        // Level 3 comes with 70 experience, the least for that level in vanilla.
        assertEquals(List.of(3, 70), List.of(villager.getVillagerLevel(), villager.getVillagerExperience()));
        run.click(33, 33, 35);
        assertEquals(60, villager.getVillagerExperience());
        run.click(27, 33);
        // The test expects level 1 with 0 experience, and the count of 2 shows that changing level
        // and experience neither adds nor drops offers.
        assertEquals(List.of(1, 0), List.of(villager.getVillagerLevel(), villager.getVillagerExperience()));
        assertEquals(2, villager.getRecipeCount());

        assertEquals(Material.GRAY_STAINED_GLASS_PANE, run.top("Steve").getItem(44).getType());
        run.click(11);
        assertEquals(Material.REDSTONE_TORCH, run.top("Steve").getItem(44).getType());
    }

    @Test
    void refreshReplacesOffersWithVanillaOnesUpToTheLevel() {
        openMain();
        run.click(11, 38);
        assertEquals("Confirm Refresh Trades", run.title("Steve"));
        // Slot 38 asks for confirmation first; 20 confirms.
        assertTrue(run.run("click Steve 20").contains("Vanilla trades refreshed."));

        assertEquals(List.of(3, 70), List.of(villager.getVillagerLevel(), villager.getVillagerExperience()));
        assertEquals(List.of(Material.COMPOSTER, Material.EMERALD, Material.EMERALD, Material.EMERALD), results(villager));
        // The first offer is skipped; the three after it must give 1, 2 and 3 items.
        assertEquals(List.of(1, 2, 3), villager.getRecipes().stream().skip(1).map(recipe -> recipe.getResult().getAmount()).toList());
        assertEquals("Villager Profession", run.title("Steve"));
        // Exactly one villager must remain in the world after the refresh.
        assertEquals(1, run.villager(1).getWorld().getEntities().stream().filter(Villager.class::isInstance).count());
    }

    @Test
    void typeMenuSetsTheType() {
        openMain();
        run.click(12, 0);
        assertEquals(Villager.Type.DESERT, villager.getVillagerType());
        run.click(6);
        assertEquals(Villager.Type.TAIGA, villager.getVillagerType());
    }

    @Test
    void nameCommandsAndNameMenu() {
        openMain();
        // The name keeps its spaces, and "&c" becomes the section-sign colour code.
        assertTrue(run.run("as Steve vte name &cBob the Builder").contains("Villager name set."));
        assertEquals("\u00a7cBob the Builder", villager.getCustomName());
        assertTrue(villager.isCustomNameVisible());

        // 13 opens the name menu; 31 hides the name but keeps it, until clearname removes it.
        run.click(13, 31);
        assertFalse(villager.isCustomNameVisible());
        run.run("as Steve vte clearname");
        assertNull(villager.getCustomName());

        run.run("as Steve vte name Bob");
        // In the name menu, 24 both removes the name and hides it.
        run.click(24);
        assertNull(villager.getCustomName());
        assertFalse(villager.isCustomNameVisible());
    }

    @Test
    void ageMenuSetsAgeAndLock() {
        openMain();
        run.click(14, 22);
        assertFalse(villager.isAdult());
        run.click(20, 24);
        assertTrue(villager.isAdult());
        assertTrue(villager.getAgeLock());
    }

    @Test
    void healthMenuHealsHurtsAndChangesMaxHealth() {
        openMain();
        // The test expects 18 after two clicks on 23 and one on 21, then 20 after two more on 21,
        // so healing stops at the maximum of 20.
        run.click(15, 23, 23, 21);
        assertEquals(18.0, villager.getHealth());
        run.click(21, 21);
        assertEquals(20.0, villager.getHealth());
        // 29 lowers max health by 2, from 20 to 18, and health follows it down.
        run.click(29);
        assertEquals(List.of(18.0, 18.0), List.of(villager.getHealth(), villager.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getBaseValue()));
        // Two clicks on 33 raise the maximum from 18 to 22, and 19 heals to that maximum.
        run.click(33, 33, 19);
        assertEquals(22.0, villager.getHealth());
        // Twelve steps of 2 from 22 would reach -2; max health must stop at 2, with health
        // following.
        for (int i = 0; i < 12; i++) {
            run.click(29);
        }
        assertEquals(2.0, villager.getHealth());
        assertEquals("Max: 2.0", run.lore("Steve", 29).get(0));
    }

    @Test
    void aiMenuTogglesEachSetting() {
        openMain();
        // 16 opens the AI menu; each later click flips one setting, so every asserted value is the
        // opposite of the spawned villager's.
        run.click(16, 19, 21, 23, 25, 31);
        assertEquals(List.of(false, true, false, false, true),
                List.of(villager.hasAI(), villager.isSilent(), villager.hasGravity(), villager.isCollidable(), villager.isGlowing()));
    }

    @Test
    void protectionMenuTogglesEachSetting() {
        openMain();
        // The first 19 opens the protection menu from the main menu; the next four each flip one
        // setting there.
        run.click(19, 19, 21, 23, 25);
        assertEquals(List.of(true, true, true, false),
                List.of(villager.isInvulnerable(), villager.isPersistent(), villager.getRemoveWhenFarAway(), villager.getCanPickupItems()));
    }

    @Test
    void otherSettingsClearAndSetTicks() {
        // Freeze ticks and portal cooldown start non-zero so that clearing them shows.
        villager.setFreezeTicks(40);
        villager.setPortalCooldown(30);
        openMain();
        // 20 opens the settings menu; 21 sets the fire ticks to 100.
        run.click(20, 21);
        assertEquals(100, villager.getFireTicks());
        run.click(19, 23, 25);
        assertEquals(List.of(0, 0, 0), List.of(villager.getFireTicks(), villager.getFreezeTicks(), villager.getPortalCooldown()));
    }

    @Test
    void reloadReadsChangedMessagesAndSettings() throws Exception {
        Path config = folder.resolve("plugins/VillagerTradeEditor/config.yml");
        // Only the file on disk changes, so the next tool message still uses the config the plugin
        // has in memory.
        Files.writeString(config, Files.readString(config)
                .replace("verbose-debug: false", "verbose-debug: true")
                .replace("You received the villager editor tool.", "Here is your tool."));
        assertTrue(run.run("as Steve vte tool").contains("You received the villager editor tool."));

        // Reload re-reads config.yml, so the new message text and verbose debug both take effect.
        assertTrue(run.run("as Steve vte reload").contains("Configuration reloaded."));
        assertTrue(run.run("as Steve vte tool").contains("Here is your tool."));
        openMain();
        run.click(11, 37);
        // For the level 2 farmer, refresh from slot 37 logs a target level of 2 once verbose debug
        // is on.
        assertTrue(run.run("click Steve 20").contains("INFO [VillagerTradeEditor] Vanilla trade refresh: profession=Farmer - Composter, targetLevel=2"));
    }

    @Test
    void tabCompletesSubcommands() {
        // With an empty first argument all five subcommands are offered, in their declared order;
        // after "c" only clearname is, and a second argument gets none.
        assertTrue(run.run("tab Steve vte ").contains("completions: tool, select, name, clearname, reload"));
        assertTrue(run.run("tab Steve villagertrades c").contains("completions: clearname"));
        assertTrue(run.run("tab Steve vte name B").contains("completions: \n"));
    }
}
