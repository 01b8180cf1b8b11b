/*
 * Grants skill-category experience when a server-side player kills a hostile mob whose registry
 * namespace is not minecraft. onLivingDeath checks the killer, the victim and the player's chosen
 * profession in turn. It then sizes the reward from the victim's maximum health and passes it to
 * PuffishSkillsCompat under that profession's category id.
 */
package com.peldetra.blueprint.combat;

import com.peldetra.blueprint.compat.PuffishSkillsCompat;
import com.peldetra.blueprint.player.ProfessionManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Awards combat experience through PuffishSkills when a player with a combat
 * profession kills a non-vanilla hostile mob.
 */
public final class CombatExperienceHandler {
    /**
     * Reward tiers by victim maximum health, each bound inclusive: up to 20 gives 2, up to 30
     * gives 3, up to 45 gives 4, up to 70 gives 6, and anything higher gives 10.
     */
    private static final int NOVICE_COMBAT_EXPERIENCE = 2;
    private static final int INTERMEDIATE_COMBAT_EXPERIENCE = 3;
    private static final int OUTLAW_BASIC_COMBAT_EXPERIENCE = 4;
    private static final int OUTLAW_ADVANCED_COMBAT_EXPERIENCE = 6;
    private static final int ELITE_COMBAT_EXPERIENCE = 10;

    private CombatExperienceHandler() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getEntity() instanceof LivingEntity livingEntity) || !(livingEntity instanceof Enemy)) {
            return;
        }

        EntityType<?> entityType = livingEntity.getType();
        ResourceLocation entityId = EntityType.getKey(entityType);
        // Mobs registered under the minecraft namespace never give experience, and a null key is
        // skipped the same way.
        if (entityId == null || "minecraft".equals(entityId.getNamespace())) {
            return;
        }

        // A player with no chosen profession maps to null, which isCombatProfession rejects, so
        // categoryId below is only reached with a non-null combat profession.
        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        if (!isCombatProfession(profession)) {
            return;
        }

        int experience = calculateCombatExperience(livingEntity.getMaxHealth());
        PuffishSkillsCompat.addCategoryExperience(player, profession.categoryId(), experience);
    }

    private static boolean isCombatProfession(ProfessionManager.Profession profession) {
        return profession == ProfessionManager.Profession.WARRIOR
                || profession == ProfessionManager.Profession.ASSASSIN
                || profession == ProfessionManager.Profession.RANGER
                || profession == ProfessionManager.Profession.MAGE
                || profession == ProfessionManager.Profession.PALADIN
                || profession == ProfessionManager.Profession.PRIEST;
    }

    /**
     * Thresholds are checked lowest first, so the first bound the health fits decides: 20.0 yields
     * 2, 20.5 yields 3, 45.0 yields 4 and 200.0 yields 10.
     */
    private static int calculateCombatExperience(double maxHealth) {
        if (maxHealth <= 20.0D) {
            return NOVICE_COMBAT_EXPERIENCE;
        }

        if (maxHealth <= 30.0D) {
            return INTERMEDIATE_COMBAT_EXPERIENCE;
        }

        if (maxHealth <= 45.0D) {
            return OUTLAW_BASIC_COMBAT_EXPERIENCE;
        }

        if (maxHealth <= 70.0D) {
            return OUTLAW_ADVANCED_COMBAT_EXPERIENCE;
        }

        return ELITE_COMBAT_EXPERIENCE;
    }
}
