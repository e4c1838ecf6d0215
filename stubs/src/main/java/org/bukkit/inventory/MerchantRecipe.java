/*
 * Stand-in for Paper's API: one villager offer, its ingredients, result and numbers. Items go in
 * and out as copies.
 */
package org.bukkit.inventory;

import java.util.List;

public class MerchantRecipe {

    private final ItemStack result;
    private List<ItemStack> ingredients = List.of();
    private int uses;
    private final int maxUses;
    private final boolean experienceReward;
    private final int villagerExperience;
    private final float priceMultiplier;
    private final int demand;
    private final int specialPrice;

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience, float priceMultiplier, int demand, int specialPrice) {
        // The result is stored as a copy here, and getResult hands out copies, whereas Bukkit
        // keeps and returns the caller's own stack.
        this.result = result.clone();
        this.uses = uses;
        this.maxUses = maxUses;
        this.experienceReward = experienceReward;
        this.villagerExperience = villagerExperience;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
        this.specialPrice = specialPrice;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    public List<ItemStack> getIngredients() {
        return ingredients.stream().map(ItemStack::clone).toList();
    }

    /**
     * No limit on the count here, while Bukkit throws past two ingredients.
     */
    public void setIngredients(List<ItemStack> ingredients) {
        this.ingredients = ingredients.stream().map(ItemStack::clone).toList();
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean hasExperienceReward() {
        return experienceReward;
    }

    public int getVillagerExperience() {
        return villagerExperience;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getDemand() {
        return demand;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }
}
