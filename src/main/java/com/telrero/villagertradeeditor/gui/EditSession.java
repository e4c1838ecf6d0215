/*
 * Holds a working copy of one merchant recipe's numbers while a player edits it; nothing changes
 * on the villager until toRecipe builds a new recipe from the copy. The step methods clamp their
 * values: max uses stays at least 1, uses stays within 0..maxUses, and villager experience and
 * price multiplier stay non-negative, while demand and special price are unbounded. The saved flag
 * lets the close handler tell a committed edit from an abandoned one.
 */
package com.telrero.villagertradeeditor.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

public final class EditSession {

    private final int tradeIndex;
    private int maxUses;
    private int uses;
    private int villagerExperience;
    private float priceMultiplier;
    private int demand;
    private int specialPrice;
    private boolean experienceReward;
    private boolean saved;

    public EditSession(int tradeIndex, MerchantRecipe source) {
        this.tradeIndex = tradeIndex;
        this.maxUses = source.getMaxUses();
        this.uses = source.getUses();
        this.villagerExperience = source.getVillagerExperience();
        this.priceMultiplier = source.getPriceMultiplier();
        this.demand = source.getDemand();
        this.specialPrice = source.getSpecialPrice();
        this.experienceReward = source.hasExperienceReward();
    }

    public int tradeIndex() {
        return tradeIndex;
    }

    public int maxUses() {
        return maxUses;
    }

    public int uses() {
        return uses;
    }

    public int villagerExperience() {
        return villagerExperience;
    }

    public float priceMultiplier() {
        return priceMultiplier;
    }

    public int demand() {
        return demand;
    }

    public int specialPrice() {
        return specialPrice;
    }

    public boolean experienceReward() {
        return experienceReward;
    }

    public boolean saved() {
        return saved;
    }

    public void markSaved() {
        saved = true;
    }

    public void changeMaxUses(int delta) {
        // Lowering max uses drags uses down with it, e.g. maxUses 3, uses 3 and delta -1 give
        // maxUses 2, uses 2.
        maxUses = Math.max(1, maxUses + delta);
        uses = Math.min(uses, maxUses);
    }

    public void resetUses() {
        uses = 0;
    }

    public void changeUses(int delta) {
        uses = Math.max(0, Math.min(maxUses, uses + delta));
    }

    public void toggleExhausted() {
        // Flips between fully used and fresh: uses 2 of 5 becomes 5, and 5 of 5 becomes 0.
        uses = uses >= maxUses ? 0 : maxUses;
    }

    public void changeVillagerExperience(int delta) {
        villagerExperience = Math.max(0, villagerExperience + delta);
    }

    /**
     * Example: 1.0 minus 0.05 rounds to 0.95; 0.0 minus 0.05 gives -0.05, which is clamped to 0.
     */
    public void changePriceMultiplier(float delta) {
        // Rounded to two decimals to avoid float drift from repeated steps
        priceMultiplier = Math.max(0.0f, Math.round((priceMultiplier + delta) * 100.0f) / 100.0f);
    }

    public void changeDemand(int delta) {
        demand += delta;
    }

    public void changeSpecialPrice(int delta) {
        specialPrice += delta;
    }

    /**
     * Builds a new recipe from clones, so later changes to the GUI items don't reach it. A null or
     * air second ingredient is left out, giving a one-ingredient trade. result and ingredientOne
     * must not be null.
     */
    public MerchantRecipe toRecipe(ItemStack result, ItemStack ingredientOne, ItemStack ingredientTwo) {
        MerchantRecipe recipe = new MerchantRecipe(
                result.clone(),
                uses,
                maxUses,
                experienceReward,
                villagerExperience,
                priceMultiplier,
                demand,
                specialPrice
        );

        List<ItemStack> ingredients = new ArrayList<>();
        ingredients.add(ingredientOne.clone());
        if (ingredientTwo != null && !ingredientTwo.getType().isAir()) {
            ingredients.add(ingredientTwo.clone());
        }
        recipe.setIngredients(ingredients);
        return recipe;
    }
}
