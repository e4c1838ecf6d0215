/*
 * Starts the stand-in server with the plugin loaded from plugin.yml, as the console does, and runs
 * console lines against it, failing on a line that errs.
 */
package com.telrero.villagertradeeditor;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import standin.Console;

final class PluginRun {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final Console console;

    PluginRun(Path serverFolder) throws Exception {
        console = new Console(serverFolder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            console.run(line);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        if (printed.contains("\nerror: ")) {
            fail(printed);
        }
        return printed;
    }

    /** Clicks the raw slots one after another with a LEFT click. */
    void click(int... rawSlots) {
        for (int rawSlot : rawSlots) {
            run("click Steve " + rawSlot);
        }
    }

    Player player(String name) {
        return console.player(name);
    }

    Villager villager(int n) {
        return console.villager(n);
    }

    /** The title of the menu the player has open, "Inventory" for none. */
    String title(String player) {
        return player(player).getOpenInventory().getTitle();
    }

    Inventory top(String player) {
        return player(player).getOpenInventory().getTopInventory();
    }

    Inventory inventory(String player) {
        return player(player).getInventory();
    }

    /** A slot's lore with colour codes stripped. */
    List<String> lore(String player, int slot) {
        return top(player).getItem(slot).getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    static MerchantRecipe offer(Material result, int uses, int maxUses) {
        MerchantRecipe recipe = new MerchantRecipe(new ItemStack(result), uses, maxUses, true, 1, 0.05f, 0, 0);
        recipe.setIngredients(List.of(new ItemStack(Material.EMERALD)));
        return recipe;
    }

    static List<Material> results(Villager villager) {
        return villager.getRecipes().stream().map(recipe -> recipe.getResult().getType()).toList();
    }
}
