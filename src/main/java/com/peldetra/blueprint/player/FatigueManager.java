/*
 * Tracks a per-player fatigue value in the player's persistent data, and turns skill unlocks,
 * profession stats and recipe traits into crafting costs, craft times and experience multipliers.
 * Nothing ticks fatigue. Each read or write first calls syncNaturalDecay, which subtracts the
 * points owed for elapsed game time, so callers only need getCurrentFatigue, addFatigue or
 * reduceFatigue. The cap comes from getMaxFatigue, which rises above 100 only for a server player
 * with a chosen profession while the skills mod is loaded. The cost, time, tier and experience
 * methods multiply stacked skill factors and round the result, and never change stored fatigue.
 */
package com.peldetra.blueprint.player;

import com.peldetra.blueprint.artisan.ArtisanRecipeEntry;
import com.peldetra.blueprint.artisan.ArtisanWorkstationType;
import com.peldetra.blueprint.compat.PuffishSkillsCompat;
import com.peldetra.blueprint.recipe.BlueprintRecipeDefinition;

import java.util.OptionalInt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class FatigueManager {
    /**
     * Root compound key under the player's persistent data; the fatigue value and the last update
     * tick are stored inside it.
     */
    private static final String ROOT_TAG = "blueprint_fatigue";
    private static final String FATIGUE_TAG = "value";
    private static final String LAST_UPDATE_TICK_TAG = "last_update_tick";

    private static final int BASE_MAX_FATIGUE = 100;
    /**
     * 600 ticks per decayed point, which is 30 seconds at the standard 20 ticks per second.
     */
    private static final int DECAY_TICKS_PER_POINT = 20 * 30;
    /**
     * Base fatigue per artisan recipe tier 1 to 4, looked up by baseFatigueForTier before the
     * heavy-recipe bonus and the multipliers are applied.
     */
    private static final int TIER_ONE_FATIGUE = 1;
    private static final int TIER_TWO_FATIGUE = 2;
    private static final int TIER_THREE_FATIGUE = 5;
    private static final int TIER_FOUR_FATIGUE = 10;

    /**
     * Skill category ids passed to the skills compat layer; every smithing discount queries the
     * smithing category, whatever the player's profession.
     */
    private static final ResourceLocation DEFAULT_LIFE_ARTISAN_CATEGORY =
            ResourceLocation.fromNamespaceAndPath("blueprint", "life_artisan");
    private static final ResourceLocation DEFAULT_SMITHING_CATEGORY =
            ResourceLocation.fromNamespaceAndPath("blueprint", "smithing");
    /**
     * Skill ids as they appear inside those categories; getRecipeTier also compares recipe skill
     * ids against them.
     */
    private static final String BASIC_PROCESSING_SKILL = "basic_processing";
    private static final String PATIENT_HANDS_SKILL = "patient_hands";
    private static final String APPRENTICE_SKILL = "apprentice";
    private static final String FORGEWORK_SKILL = "forgework";
    private static final String ARMORSMITH_SKILL = "armorsmith";
    private static final String ARMOR_COMPONENTS_SKILL = "armor_components";
    private static final String WEAPONSMITH_SKILL = "weaponsmith";
    private static final String WEAPON_COMPONENTS_SKILL = "weapon_components";
    private static final String SIEGECRAFT_SKILL = "siegecraft";
    private static final String SIEGE_COMPONENTS_SKILL = "siege_components";
    private static final String SHIPWRIGHT_SKILL = "shipwright";
    private static final String NAVAL_COMPONENTS_SKILL = "naval_components";
    private static final String MASTERWORK_SKILL = "masterwork";
    private static final String TEMPERED_CORE_SKILL = "tempered_core";
    private static final String BASTION_PLATING_SKILL = "bastion_plating";
    private static final String WARSTEEL_EDGE_SKILL = "warsteel_edge";
    private static final String SIEGE_FOUNDRY_SKILL = "siege_foundry";
    private static final String TIDEBOUND_KEEL_SKILL = "tidebound_keel";

    private FatigueManager() {
    }

    public static int getCurrentFatigue(Player player) {
        if (player == null) {
            return 0;
        }

        CompoundTag data = getDataTag(player);
        syncNaturalDecay(player, data);
        // Decay is applied and written back before the read, so a plain read can lower the stored
        // value; the max(0) guards against a negative stored int.
        return Math.max(0, data.getInt(FATIGUE_TAG));
    }

    public static int getMaxFatigue(Player player) {
        if (player == null) {
            return BASE_MAX_FATIGUE;
        }
        // Without the skills mod, or on a client-side player, no bonus can be looked up, so the
        // cap stays at the base.
        if (!PuffishSkillsCompat.isModLoaded() || !(player instanceof ServerPlayer serverPlayer)) {
            return BASE_MAX_FATIGUE;
        }

        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(serverPlayer).orElse(null);
        if (profession == null) {
            return BASE_MAX_FATIGUE;
        }

        ResourceLocation category = switch (profession) {
            case LIFE_ARTISAN -> DEFAULT_LIFE_ARTISAN_CATEGORY;
            case SMITHING -> DEFAULT_SMITHING_CATEGORY;
            default -> null;
        };
        if (category == null) {
            return BASE_MAX_FATIGUE;
        }

        // The level itself is never used; an empty result only signals that the category is
        // unavailable, which keeps the base cap.
        OptionalInt level = PuffishSkillsCompat.getCategoryLevel(player, category);
        if (level.isEmpty()) {
            return BASE_MAX_FATIGUE;
        }

        // Example: a smith with apprentice and masterwork and 5 FOCUS points gets 100 + 20 + 30 +
        // 5 × 4 = 170. A life artisan with both of its skills reaches 135.
        int value = BASE_MAX_FATIGUE;
        if (profession == ProfessionManager.Profession.SMITHING) {
            if (PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, APPRENTICE_SKILL)) {
                value += 20;
            }
            if (PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, MASTERWORK_SKILL)) {
                value += 30;
            }
            value += ProfessionStatManager.getAllocatedPoints(serverPlayer, ProfessionStatManager.ProfessionStat.FOCUS) * 4;
        } else if (profession == ProfessionManager.Profession.LIFE_ARTISAN) {
            if (PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_LIFE_ARTISAN_CATEGORY, BASIC_PROCESSING_SKILL)) {
                value += 15;
            }
            if (PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_LIFE_ARTISAN_CATEGORY, PATIENT_HANDS_SKILL)) {
                value += 20;
            }
        }
        return value;
    }

    public static int addFatigue(Player player, int amount) {
        if (player == null || amount <= 0) {
            return getCurrentFatigue(player);
        }

        // Decay is synced first so the addition lands on the decayed value. The result is clamped
        // to the current cap, so a value already above a lowered cap is pulled down to it: with
        // 120 stored, cap 100 and amount 5, 100 is stored.
        CompoundTag data = getDataTag(player);
        syncNaturalDecay(player, data);

        int current = data.getInt(FATIGUE_TAG);
        int max = getMaxFatigue(player);
        int updated = Math.min(max, current + amount);
        data.putInt(FATIGUE_TAG, updated);
        return updated;
    }

    public static int reduceFatigue(Player player, int amount) {
        if (player == null || amount <= 0) {
            return getCurrentFatigue(player);
        }

        // Like addFatigue but with no cap lookup; the only bound is zero, so 7 stored minus 10
        // stores 0.
        CompoundTag data = getDataTag(player);
        syncNaturalDecay(player, data);

        int current = data.getInt(FATIGUE_TAG);
        int updated = Math.max(0, current - amount);
        data.putInt(FATIGUE_TAG, updated);
        return updated;
    }

    /**
     * Non-positive costs pass without touching the player. Otherwise the check asks whether the
     * cost fits under the cap after decay: at 90 of 100, a cost of 10 passes and 11 fails.
     */
    public static boolean canAffordFatigueCost(Player player, int cost) {
        if (cost <= 0) {
            return true;
        }

        int current = getCurrentFatigue(player);
        int max = getMaxFatigue(player);
        return current + cost <= max;
    }

    public static int getEffectiveFatigueCost(Player player, BlueprintRecipeDefinition recipe) {
        if (recipe == null) {
            return 0;
        }

        // Each matching skill multiplies the factor, so discounts compound rather than add.
        // Example: a weapon recipe with forgework and weaponsmith unlocked gives 0.92 × 0.90 =
        // 0.828, and a required fatigue of 10 becomes ceil(8.28) = 9.
        double multiplier = 1.0D;
        if (PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, FORGEWORK_SKILL)) {
            multiplier *= 0.92D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, ARMORSMITH_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, ARMOR_COMPONENTS_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WEAPONSMITH_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WEAPON_COMPONENTS_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGECRAFT_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGE_COMPONENTS_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SHIPWRIGHT_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, NAVAL_COMPONENTS_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isHighTierRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, MASTERWORK_SKILL)) {
            multiplier *= 0.85D;
        }
        if (PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, TEMPERED_CORE_SKILL)) {
            multiplier *= 0.95D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, BASTION_PLATING_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WARSTEEL_EDGE_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGE_FOUNDRY_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, TIDEBOUND_KEEL_SKILL)) {
            multiplier *= 0.90D;
        }
        // The EFFICIENCY stat counts only for a server player whose chosen profession is smithing.
        // Each point takes 1.5% off, floored at 0.75: 10 points give 0.85, and 17 or more hit the
        // floor.
        if (player instanceof ServerPlayer serverPlayer
                && ProfessionManager.getChosenProfession(serverPlayer).orElse(null) == ProfessionManager.Profession.SMITHING) {
            int efficiency = ProfessionStatManager.getAllocatedPoints(serverPlayer, ProfessionStatManager.ProfessionStat.EFFICIENCY);
            multiplier *= Math.max(0.75D, 1.0D - efficiency * 0.015D);
        }

        // Rounding up and the floor of 1 mean no blueprint recipe costs zero fatigue, however many
        // discounts stack.
        return Math.max(1, (int) Math.ceil(recipe.requiredFatigue() * multiplier));
    }

    public static int getEffectiveCraftTimeTicks(Player player, BlueprintRecipeDefinition recipe) {
        if (recipe == null) {
            return 1;
        }

        // Follows the same skill scan as the fatigue cost with its own factors: component skills
        // give 0.94 instead of 0.90, the second-tier armor, weapon, siege and ship skills give
        // 0.92, and tempered core has no effect on time.
        double multiplier = 1.0D;
        if (PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, FORGEWORK_SKILL)) {
            multiplier *= 0.92D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, ARMORSMITH_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, ARMOR_COMPONENTS_SKILL)) {
            multiplier *= 0.94D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WEAPONSMITH_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WEAPON_COMPONENTS_SKILL)) {
            multiplier *= 0.94D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGECRAFT_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGE_COMPONENTS_SKILL)) {
            multiplier *= 0.94D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SHIPWRIGHT_SKILL)) {
            multiplier *= 0.90D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, NAVAL_COMPONENTS_SKILL)) {
            multiplier *= 0.94D;
        }
        if (recipe.isHighTierRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, MASTERWORK_SKILL)) {
            multiplier *= 0.85D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, BASTION_PLATING_SKILL)) {
            multiplier *= 0.92D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WARSTEEL_EDGE_SKILL)) {
            multiplier *= 0.92D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGE_FOUNDRY_SKILL)) {
            multiplier *= 0.92D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, TIDEBOUND_KEEL_SKILL)) {
            multiplier *= 0.92D;
        }
        // Efficiency counts for more here: 2.5% per point with a floor of 0.70, reached at 12
        // points (1 − 12 × 0.025 = 0.70).
        if (player instanceof ServerPlayer serverPlayer
                && ProfessionManager.getChosenProfession(serverPlayer).orElse(null) == ProfessionManager.Profession.SMITHING) {
            int efficiency = ProfessionStatManager.getAllocatedPoints(serverPlayer, ProfessionStatManager.ProfessionStat.EFFICIENCY);
            multiplier *= Math.max(0.70D, 1.0D - efficiency * 0.025D);
        }

        // Never below 20 ticks; a null recipe returns 1 tick instead, before this floor applies.
        return Math.max(20, (int) Math.ceil(recipe.craftTimeTicks() * multiplier));
    }

    public static double getSmithingExperienceMultiplier(Player player, BlueprintRecipeDefinition recipe) {
        if (recipe == null || player == null) {
            return 1.0D;
        }

        // Bonuses multiply up from 1.0, so the result is never below 1. Example: an armor recipe
        // with armor components and bastion plating unlocked gives 1.03 × 1.02 = 1.0506.
        double multiplier = 1.0D;
        if (recipe.isHighTierRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, MASTERWORK_SKILL)) {
            multiplier *= 1.02D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, ARMOR_COMPONENTS_SKILL)) {
            multiplier *= 1.03D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WEAPON_COMPONENTS_SKILL)) {
            multiplier *= 1.03D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGE_COMPONENTS_SKILL)) {
            multiplier *= 1.04D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, NAVAL_COMPONENTS_SKILL)) {
            multiplier *= 1.04D;
        }
        if (recipe.isArmorRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, BASTION_PLATING_SKILL)) {
            multiplier *= 1.02D;
        }
        if (recipe.isWeaponRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, WARSTEEL_EDGE_SKILL)) {
            multiplier *= 1.02D;
        }
        if (recipe.isSiegeRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, SIEGE_FOUNDRY_SKILL)) {
            multiplier *= 1.03D;
        }
        if (recipe.isShipRecipe() && PuffishSkillsCompat.isSkillUnlocked(player, DEFAULT_SMITHING_CATEGORY, TIDEBOUND_KEEL_SKILL)) {
            multiplier *= 1.03D;
        }
        return multiplier;
    }

    public static int getEffectiveFatigueCost(
            Player player,
            ArtisanRecipeEntry recipe,
            ArtisanWorkstationType workstationType,
            int quantity
    ) {
        if (recipe == null || quantity <= 0) {
            return 0;
        }
        // Artisan recipes start from a tier base plus an ingredient-count bonus rather than a
        // stored fatigue value. Discounts apply only when the workstation matches the profession:
        // smithing stations for smiths, any other station for life artisans. Every other pairing,
        // including no chosen profession, pays the full base.
        double baseCost = baseFatigueForTier(getRecipeTier(recipe, workstationType)) + heavyRecipeFatigueBonus(recipe);
        double multiplier = 1.0D;
        if (player instanceof ServerPlayer serverPlayer) {
            ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(serverPlayer).orElse(null);
            if (workstationType == ArtisanWorkstationType.SMITHING && profession == ProfessionManager.Profession.SMITHING) {
                int efficiency = ProfessionStatManager.getAllocatedPoints(serverPlayer, ProfessionStatManager.ProfessionStat.EFFICIENCY);
                multiplier *= Math.max(0.75D, 1.0D - efficiency * 0.015D);
                if (PuffishSkillsCompat.isSkillUnlocked(serverPlayer, DEFAULT_SMITHING_CATEGORY, FORGEWORK_SKILL)) {
                    multiplier *= 0.92D;
                }
                if (PuffishSkillsCompat.isSkillUnlocked(serverPlayer, DEFAULT_SMITHING_CATEGORY, TEMPERED_CORE_SKILL)) {
                    multiplier *= 0.95D;
                }
                // Example: tier 3 with 6 ingredients gives a base of 5 + 1 = 6; 10 EFFICIENCY
                // (0.85), forgework (0.92) and armor components on an armorsmith recipe (0.90)
                // make 0.7038, so each unit costs ceil(4.2228) = 5.
                multiplier *= smithingMaterialFatigueMultiplier(serverPlayer, recipe.requiredSkillId());
            } else if (workstationType != ArtisanWorkstationType.SMITHING
                    && profession == ProfessionManager.Profession.LIFE_ARTISAN) {
                int efficiency = ProfessionStatManager.getAllocatedPoints(serverPlayer, ProfessionStatManager.ProfessionStat.EFFICIENCY);
                multiplier *= Math.max(0.75D, 1.0D - efficiency * 0.015D);
                if (PuffishSkillsCompat.isSkillUnlocked(serverPlayer, DEFAULT_LIFE_ARTISAN_CATEGORY, PATIENT_HANDS_SKILL)) {
                    multiplier *= 0.92D;
                }
                multiplier *= lifeArtisanFatigueMultiplier(recipe.requiredSkillId());
            }
        }
        // Rounding and the floor of 1 apply per unit before multiplying by quantity, so 3 units of
        // the recipe above cost 15, not ceil(12.67) = 13.
        return Math.max(1, (int) Math.ceil(baseCost * multiplier)) * quantity;
    }

    public static int getRecipeTier(
            ArtisanRecipeEntry recipe,
            ArtisanWorkstationType workstationType
    ) {
        // A null recipe, or one without a skill id, maps to the default tier 2. Any skill id not
        // listed also falls to tier 2 in both tables.
        String skillId = recipe == null || recipe.requiredSkillId() == null ? "" : recipe.requiredSkillId();
        // Smithing tiers follow the skill chain: apprentice is 1, forgework and the four trade
        // skills are 2, the components skills and masterwork are 3, and the four specialist skills
        // are 4.
        if (workstationType == ArtisanWorkstationType.SMITHING) {
            return switch (skillId) {
                case APPRENTICE_SKILL -> 1;
                case FORGEWORK_SKILL, ARMORSMITH_SKILL, WEAPONSMITH_SKILL, SIEGECRAFT_SKILL, SHIPWRIGHT_SKILL -> 2;
                case ARMOR_COMPONENTS_SKILL, WEAPON_COMPONENTS_SKILL, SIEGE_COMPONENTS_SKILL, NAVAL_COMPONENTS_SKILL, MASTERWORK_SKILL -> 3;
                case BASTION_PLATING_SKILL, WARSTEEL_EDGE_SKILL, SIEGE_FOUNDRY_SKILL, TIDEBOUND_KEEL_SKILL -> 4;
                default -> 2;
            };
        }
        // Every non-smithing station shares this one table, from tier 1 for basic skills up to
        // tier 3; no skill here maps to tier 4.
        return switch (skillId) {
            case BASIC_PROCESSING_SKILL, "herb_cultivation", "salt_and_smoke", "butchering", "ore_survey" -> 1;
            case "fiber_processing", "fermentation", "fish_oil_rendering", "precision_meal_mastery",
                    "dairy_processing", "field_supply_mastery", "efficient_mining", "mineral_sorting" -> 2;
            case "fiber_mastery", "fishing_mastery", "livestock_mastery", "mining_mastery",
                    "metal_parts", "gem_refining", "rpg_weapon_smithing", "rpg_arcane_forging", "rpg_fieldcraft" -> 3;
            default -> 2;
        };
    }

    /**
     * Tiers outside 1 to 4 are charged like tier 2.
     */
    private static int baseFatigueForTier(int tier) {
        return switch (tier) {
            case 1 -> TIER_ONE_FATIGUE;
            case 2 -> TIER_TWO_FATIGUE;
            case 3 -> TIER_THREE_FATIGUE;
            case 4 -> TIER_FOUR_FATIGUE;
            default -> TIER_TWO_FATIGUE;
        };
    }

    /**
     * Recipes with 8 or more ingredients add 2 base points, 5 to 7 add 1, and fewer add none.
     */
    private static int heavyRecipeFatigueBonus(ArtisanRecipeEntry recipe) {
        int count = recipe == null ? 0 : recipe.ingredients().size();
        if (count >= 8) {
            return 2;
        }
        if (count >= 5) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns on the first match, so at most one material discount applies: 0.90 for armor or
     * weapon lines, 0.88 for siege or ship lines. The components skill must be unlocked, and the
     * recipe's skill id must be that components skill or its parent trade skill.
     */
    private static double smithingMaterialFatigueMultiplier(ServerPlayer serverPlayer, String skillId) {
        if (PuffishSkillsCompat.isSkillUnlocked(serverPlayer, DEFAULT_SMITHING_CATEGORY, ARMOR_COMPONENTS_SKILL)
                && (ARMOR_COMPONENTS_SKILL.equals(skillId) || ARMORSMITH_SKILL.equals(skillId))) {
            return 0.90D;
        }
        if (PuffishSkillsCompat.isSkillUnlocked(serverPlayer, DEFAULT_SMITHING_CATEGORY, WEAPON_COMPONENTS_SKILL)
                && (WEAPON_COMPONENTS_SKILL.equals(skillId) || WEAPONSMITH_SKILL.equals(skillId))) {
            return 0.90D;
        }
        if (PuffishSkillsCompat.isSkillUnlocked(serverPlayer, DEFAULT_SMITHING_CATEGORY, SIEGE_COMPONENTS_SKILL)
                && (SIEGE_COMPONENTS_SKILL.equals(skillId) || SIEGECRAFT_SKILL.equals(skillId))) {
            return 0.88D;
        }
        if (PuffishSkillsCompat.isSkillUnlocked(serverPlayer, DEFAULT_SMITHING_CATEGORY, NAVAL_COMPONENTS_SKILL)
                && (NAVAL_COMPONENTS_SKILL.equals(skillId) || SHIPWRIGHT_SKILL.equals(skillId))) {
            return 0.88D;
        }
        return 1.0D;
    }

    /**
     * The three skill sets share no ids, so at most one factor applies; unlisted or null ids give
     * 1.0.
     */
    private static double lifeArtisanFatigueMultiplier(String skillId) {
        if (isLifeArtisanApplicationSkill(skillId)) {
            return 0.88D;
        }
        if (isLifeArtisanAdvancedSkill(skillId)) {
            return 0.92D;
        }
        if (isLifeArtisanMasterySkill(skillId)) {
            return 0.95D;
        }
        return 1.0D;
    }

    private static boolean isLifeArtisanMasterySkill(String skillId) {
        return "fiber_mastery".equals(skillId)
                || "fishing_mastery".equals(skillId)
                || "livestock_mastery".equals(skillId)
                || "mining_mastery".equals(skillId);
    }

    private static boolean isLifeArtisanAdvancedSkill(String skillId) {
        return "herb_cultivation".equals(skillId)
                || "fermentation".equals(skillId)
                || "fish_oil_rendering".equals(skillId)
                || "precision_meal_mastery".equals(skillId)
                || "dairy_processing".equals(skillId)
                || "field_supply_mastery".equals(skillId)
                || "metal_parts".equals(skillId)
                || "gem_refining".equals(skillId);
    }

    private static boolean isLifeArtisanApplicationSkill(String skillId) {
        return "rpg_weapon_smithing".equals(skillId)
                || "rpg_arcane_forging".equals(skillId)
                || "rpg_fieldcraft".equals(skillId);
    }

    /**
     * Creates the root compound on first use so later reads find it. Writes to the returned tag
     * land in the player's persistent data because getCompound hands back the stored child; this
     * is what lets the other methods update fatigue with putInt.
     */
    private static CompoundTag getDataTag(Player player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            persistent.put(ROOT_TAG, new CompoundTag());
        }
        return persistent.getCompound(ROOT_TAG);
    }

    // Removes one point per full decay interval since the last update; the partial interval carries over.
    private static void syncNaturalDecay(Player player, CompoundTag data) {
        // Client copies are read without decay, so decay and its tick stamp advance only on the
        // server.
        if (player.level().isClientSide()) {
            return;
        }

        long now = player.level().getGameTime();
        // The first sync only stamps the current tick; any value stored before a stamp existed
        // starts decaying from here.
        if (!data.contains(LAST_UPDATE_TICK_TAG)) {
            data.putLong(LAST_UPDATE_TICK_TAG, now);
            return;
        }

        long last = data.getLong(LAST_UPDATE_TICK_TAG);
        // A game time at or before the stamp, as after the tick counter goes back, leaves both
        // values untouched.
        if (now <= last) {
            return;
        }

        long elapsed = now - last;
        long decay = elapsed / DECAY_TICKS_PER_POINT;
        if (decay <= 0) {
            return;
        }

        int current = data.getInt(FATIGUE_TAG);
        int updated = Math.max(0, current - (int) decay);
        data.putInt(FATIGUE_TAG, updated);
        // The stamp advances by whole intervals only. Example: last 1000 and now 2500 give an
        // elapsed 1500, so 2 points come off, the new stamp is 2200, and 300 ticks count toward
        // the next point. The stamp also advances when fatigue is already zero, so idle time is
        // not banked.
        data.putLong(LAST_UPDATE_TICK_TAG, last + decay * DECAY_TICKS_PER_POINT);
    }
}
