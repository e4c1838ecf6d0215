/*
 * Stand-in for Paper's API: a villager with its profession, level, offers and entity settings.
 * Health starts at 20 of a MAX_HEALTH attribute of 20; damage kills at 0. The game's trade tables
 * are not rebuilt: a villager whose offers were never set, and who has a job, gets two offers for
 * its current level the first time they are read, built by one fixed rule (see firstOffers).
 * Changing the profession drops the offers, as the game does.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

public class Villager extends Entity {

    private Profession profession = Profession.NONE;
    private Type villagerType = Type.PLAINS;
    private int villagerLevel = 1;
    private int villagerExperience;
    /** Null until the offers are set or first read. */
    private List<MerchantRecipe> recipes;
    private String customName;
    private boolean customNameVisible;
    private double health = 20.0;
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private boolean adult = true;
    private boolean ageLock;
    private boolean ai = true;
    private boolean silent;
    private boolean gravity = true;
    private boolean collidable = true;
    private boolean glowing;
    private boolean invulnerable;
    private boolean persistent;
    private boolean removeWhenFarAway;
    private boolean canPickupItems = true;
    private boolean invisible;
    private int fireTicks;
    private int freezeTicks;
    private int portalCooldown;

    public Villager(Location location) {
        super(location);
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0;
    }

    public List<MerchantRecipe> getRecipes() {
        if (recipes == null) {
            recipes = firstOffers();
        }
        return List.copyOf(recipes);
    }

    public MerchantRecipe getRecipe(int index) {
        return getRecipes().get(index);
    }

    public int getRecipeCount() {
        return getRecipes().size();
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }

    /**
     * Stands in for the game's trade tables: one offer that depends on the profession alone, an
     * emerald for its job-site block, and one that grows with the level, level job-site blocks for
     * level emeralds. Unemployed villagers and nitwits get none.
     */
    private List<MerchantRecipe> firstOffers() {
        List<MerchantRecipe> offers = new ArrayList<>();
        if (profession.jobSite != null) {
            offers.add(offer(new ItemStack(Material.EMERALD), new ItemStack(profession.jobSite), 12, 2));
            offers.add(offer(new ItemStack(profession.jobSite, villagerLevel), new ItemStack(Material.EMERALD, villagerLevel), 16, 5 * villagerLevel));
        }
        return offers;
    }

    private static MerchantRecipe offer(ItemStack ingredient, ItemStack result, int maxUses, int experience) {
        MerchantRecipe recipe = new MerchantRecipe(result, 0, maxUses, true, experience, 0.05f, 0, 0);
        recipe.setIngredients(List.of(ingredient));
        return recipe;
    }

    public Profession getProfession() {
        return profession;
    }

    public void setProfession(Profession profession) {
        if (profession != this.profession) {
            recipes = null;
        }
        this.profession = profession;
    }

    public Type getVillagerType() {
        return villagerType;
    }

    public void setVillagerType(Type villagerType) {
        this.villagerType = villagerType;
    }

    public int getVillagerLevel() {
        return villagerLevel;
    }

    /**
     * Any level is kept here, while Paper throws IllegalArgumentException for a level outside 1 to
     * 5.
     */
    public void setVillagerLevel(int villagerLevel) {
        this.villagerLevel = villagerLevel;
    }

    public int getVillagerExperience() {
        return villagerExperience;
    }

    /**
     * Negative experience is kept here, while Paper rejects it with IllegalArgumentException.
     */
    public void setVillagerExperience(int villagerExperience) {
        this.villagerExperience = villagerExperience;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void customName(Component customName) {
        this.customName = customName == null ? null : LegacyComponentSerializer.legacySection().serialize(customName);
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public double getHealth() {
        return health;
    }

    /**
     * Stores any value without a check, unlike Paper, which throws IllegalArgumentException for
     * health below 0 or above the maximum health.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    /**
     * Only lowers health, floored at 0; Paper's damage also fires a damage event and leaves an
     * invulnerable villager unhurt, neither of which this stub does.
     */
    public void damage(double amount) {
        health = Math.max(0.0, health - amount);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult() {
        adult = true;
    }

    public void setBaby() {
        adult = false;
    }

    public boolean getAgeLock() {
        return ageLock;
    }

    public void setAgeLock(boolean ageLock) {
        this.ageLock = ageLock;
    }

    public boolean hasAI() {
        return ai;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean getRemoveWhenFarAway() {
        return removeWhenFarAway;
    }

    public void setRemoveWhenFarAway(boolean removeWhenFarAway) {
        this.removeWhenFarAway = removeWhenFarAway;
    }

    public boolean getCanPickupItems() {
        return canPickupItems;
    }

    public void setCanPickupItems(boolean canPickupItems) {
        this.canPickupItems = canPickupItems;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public int getFreezeTicks() {
        return freezeTicks;
    }

    public void setFreezeTicks(int freezeTicks) {
        this.freezeTicks = freezeTicks;
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    public void setPortalCooldown(int portalCooldown) {
        this.portalCooldown = portalCooldown;
    }

    /**
     * The professions in the game's order; each job has its job-site block.
     */
    public enum Profession implements Keyed {
        NONE(null),
        ARMORER(Material.BLAST_FURNACE),
        BUTCHER(Material.SMOKER),
        CARTOGRAPHER(Material.CARTOGRAPHY_TABLE),
        CLERIC(Material.BREWING_STAND),
        FARMER(Material.COMPOSTER),
        FISHERMAN(Material.BARREL),
        FLETCHER(Material.FLETCHING_TABLE),
        LEATHERWORKER(Material.CAULDRON),
        LIBRARIAN(Material.LECTERN),
        MASON(Material.STONECUTTER),
        NITWIT(null),
        SHEPHERD(Material.LOOM),
        TOOLSMITH(Material.SMITHING_TABLE),
        WEAPONSMITH(Material.GRINDSTONE);

        private final Material jobSite;

        Profession(Material jobSite) {
            this.jobSite = jobSite;
        }

        @Override
        public NamespacedKey getKey() {
            return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
        }
    }

    public enum Type implements Keyed {
        DESERT, JUNGLE, PLAINS, SAVANNA, SNOW, SWAMP, TAIGA;

        @Override
        public NamespacedKey getKey() {
            return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
        }
    }
}
