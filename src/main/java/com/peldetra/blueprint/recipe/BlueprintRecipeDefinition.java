/*
 * Immutable description of one blueprint recipe as parsed by BlueprintRecipeManager: result item,
 * material list, skill, fatigue and craft-time requirements, rarity and skill source. Its methods
 * turn registry ids into item stacks and sort the result item into armor, weapon, siege or ship
 * groups, mostly by substrings of the result id's path. Each classification check is independent,
 * so one path can match several groups.
 */
package com.peldetra.blueprint.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record BlueprintRecipeDefinition(
        ResourceLocation id,
        String displayName,
        BlueprintRarity rarity,
        ResourceLocation resultItemId,
        List<MaterialRequirement> materials,
        int requiredSmithingSkill,
        int requiredFatigue,
        int craftTimeTicks,
        String skillSource,
        ResourceLocation puffishCategory
) {
    /**
     * All three must hold: a positive skill requirement, a skill source equal to "puffish_skills"
     * in any case, and a category that parsed to a non-null id.
     */
    public boolean usesPuffishSkills() {
        return this.requiredSmithingSkill > 0
                && "puffish_skills".equalsIgnoreCase(this.skillSource)
                && this.puffishCategory != null;
    }

    /**
     * Ids absent from the item registry resolve to air and are left out, so the array can be
     * shorter than the materials list; counts below 1 are raised to 1.
     */
    public ItemStack[] createRequirementStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (MaterialRequirement material : this.materials) {
            Item item = BuiltInRegistries.ITEM.get(material.itemId());
            if (item != null && item != Items.AIR) {
                stacks.add(new ItemStack(item, Math.max(material.count(), 1)));
            }
        }
        return stacks.toArray(ItemStack[]::new);
    }

    /**
     * A result id absent from the registry resolves to air and gives ItemStack.EMPTY; otherwise a
     * single item.
     */
    public ItemStack createResultStack() {
        Item item = BuiltInRegistries.ITEM.get(this.resultItemId);
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(item, 1);
    }

    /**
     * A registered ArmorItem wins first; otherwise the path is matched, e.g. "iron_chest" is armor
     * by its "_chest" suffix even if the item is not an ArmorItem.
     */
    public boolean isArmorRecipe() {
        Item item = BuiltInRegistries.ITEM.get(this.resultItemId);
        if (item instanceof ArmorItem) {
            return true;
        }

        String path = this.resultItemId.getPath();
        return path.contains("helmet")
                || path.contains("chestplate")
                || path.contains("leggings")
                || path.contains("boots")
                || path.contains("armor")
                || path.endsWith("_head")
                || path.endsWith("_chest")
                || path.endsWith("_legs")
                || path.endsWith("_feet");
    }

    /**
     * Plain substring matches, so "diamond_pickaxe" already matches on "axe" and "crossbow" on
     * "bow"; the item type is not consulted here.
     */
    public boolean isWeaponRecipe() {
        String path = this.resultItemId.getPath();
        return path.contains("sword")
                || path.contains("axe")
                || path.contains("pickaxe")
                || path.contains("shovel")
                || path.contains("hoe")
                || path.contains("claymore")
                || path.contains("hammer")
                || path.contains("mace")
                || path.contains("shield")
                || path.contains("wand")
                || path.contains("staff")
                || path.contains("dagger")
                || path.contains("bow")
                || path.contains("crossbow");
    }

    /**
     * Substring match on the result path only, e.g. "oak_catapult" counts as siege.
     */
    public boolean isSiegeRecipe() {
        String path = this.resultItemId.getPath();
        return path.contains("ballista")
                || path.contains("cannon")
                || path.contains("catapult")
                || path.contains("trebuchet")
                || path.contains("siege")
                || path.contains("battering_ram");
    }

    /**
     * Substring match on the result path only, e.g. "spruce_boat" or "war_hull" counts as ship.
     */
    public boolean isShipRecipe() {
        String path = this.resultItemId.getPath();
        return path.contains("boat")
                || path.contains("raft")
                || path.contains("ship")
                || path.contains("skiff")
                || path.contains("keel")
                || path.contains("hull")
                || path.contains("mast");
    }

    /**
     * EPIC and above count as high tier; COMMON and RARE do not.
     */
    public boolean isHighTierRecipe() {
        return this.rarity == BlueprintRarity.EPIC
                || this.rarity == BlueprintRarity.LEGENDARY
                || this.rarity == BlueprintRarity.MYTHIC
                || this.rarity == BlueprintRarity.ABYSSAL;
    }

    /**
     * The manager only builds these with a parsed id and a count above 0.
     */
    public record MaterialRequirement(ResourceLocation itemId, int count) {
    }
}
