/*
 * Turns a player's chosen profession, allocated stat points and unlocked skills into combat
 * effects through NeoForge event entry points. On each server player tick it recomputes the
 * stat-based attribute modifiers and runs the periodic mage and priest skills. An incoming-damage
 * event first scales damage down for a player victim and then scales it up for a player attacker,
 * chaining multipliers onto the same event amount. Post-damage and death events add follow-ups
 * such as stacks, marks, splash damage and buffs. Timers and stacks are stored as game-tick
 * numbers in a compound in each player's persistent data, while hunter marks go into the victim's
 * persistent data.
 */
package com.peldetra.blueprint.combat;

import com.peldetra.blueprint.compat.PuffishSkillsCompat;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ProfessionSkillEffectHandler {
    /**
     * Scales only the guard-point part of magic resistance, not the per-profession base; for
     * example, a capped 0.45 becomes 0.4185.
     */
    private static final double MAGIC_RESIST_BALANCE_MULTIPLIER = 0.93D;
    /**
     * Key of the compound in a player's persistent data that holds the tick values below;
     * getEffectTag creates it on first use.
     */
    private static final String ROOT_TAG = "blueprint_profession_effects";
    /**
     * Keys from here on hold game ticks in one of two forms. Some are a last-fired tick, checked
     * as now minus the value against an interval: combat, purification, restoration, benediction,
     * miracle thread, divine conduit, astral reservoir and conditional cue. The others are a ready
     * or expiry tick compared directly with now: battle rhythm, earthshaker, volley, spell burst,
     * saints vow and sigil memory. A missing key reads as 0, so last-fired timers start ready and
     * ready ticks have already passed.
     */
    private static final String LAST_COMBAT_TICK_TAG = "last_combat_tick";
    private static final String BATTLE_RHYTHM_STACKS_TAG = "battle_rhythm_stacks";
    private static final String BATTLE_RHYTHM_EXPIRES_TAG = "battle_rhythm_expires";
    private static final String EARTHSHAKER_COOLDOWN_TAG = "earthshaker_cooldown";
    private static final String VOLLEY_COOLDOWN_TAG = "volley_cooldown";
    private static final String SPELL_BURST_READY_TAG = "spell_burst_ready";
    private static final String PURIFICATION_TICK_TAG = "purification_tick";
    private static final String RESTORATION_TICK_TAG = "restoration_tick";
    private static final String BENEDICTION_TICK_TAG = "benediction_tick";
    private static final String MIRACLE_THREAD_TICK_TAG = "miracle_thread_tick";
    private static final String DIVINE_CONDUIT_TICK_TAG = "divine_conduit_tick";
    private static final String SAINTS_VOW_COOLDOWN_TAG = "saints_vow_cooldown";
    private static final String ASTRAL_RESERVOIR_TICK_TAG = "astral_reservoir_tick";
    /**
     * These two keys are written into the victim's persistent data, not into the attacker's
     * compound: the marking player's UUID and the tick the mark lasts until.
     */
    private static final String HUNTER_MARK_OWNER_TAG = "hunter_mark_owner";
    private static final String HUNTER_MARK_EXPIRES_TAG = "hunter_mark_expires";
    private static final String SIGIL_MEMORY_TAG = "sigil_memory_expires";
    private static final String CONDITIONAL_CUE_TICK_TAG = "conditional_cue_tick";

    /**
     * Fixed ids let each tick replace the earlier modifier with the same id instead of adding
     * another one on top of it.
     */
    private static final ResourceLocation HEALTH_MODIFIER_ID = id("profession_bonus_health");
    private static final ResourceLocation SPEED_MODIFIER_ID = id("profession_bonus_speed");
    private static final ResourceLocation ATTACK_MODIFIER_ID = id("profession_bonus_attack");
    private static final ResourceLocation KNOCKBACK_MODIFIER_ID = id("profession_bonus_knockback");
    private static final ResourceLocation SPELL_DAMAGE_TAKEN_MODIFIER_ID = id("profession_bonus_spell_damage_taken");
    /**
     * Attribute belonging to another namespace, looked up by id in the attribute registry on each
     * use; when nothing is registered under it, the spell-damage modifier is skipped.
     */
    private static final ResourceLocation SPELL_ENGINE_DAMAGE_TAKEN_ATTRIBUTE_ID = ResourceLocation.fromNamespaceAndPath("spell_engine", "damage_taken");
    /**
     * Damage types in this tag count as magic for the magic resistance and runic_barrier checks.
     */
    private static final TagKey<DamageType> MAGIC_DAMAGE_TYPES = TagKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("neoforge", "is_magic")
    );

    private ProfessionSkillEffectHandler() {}

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) {
            return;
        }
        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        // Runs even with a null profession, which strips every bonus modifier; tickSupportSkills
        // returns at once in that case.
        applyLevelPassives(player, profession);
        tickSupportSkills(player, profession);
    }

    /**
     * Works in two stages on one event amount. A player victim's reductions are written back
     * first, and then a player attacker's boosts read that reduced amount, so both sets multiply
     * together.
     */
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        long now = victim.level().getGameTime();

        if (victim instanceof ServerPlayer victimPlayer) {
            applyDefensiveEffects(victimPlayer, event);
            markCombat(victimPlayer);
        }

        // getEntity is the responsible entity, such as the shooter of an arrow, so player
        // projectiles pass this check too.
        if (!(source.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(attacker).orElse(null);
        if (profession == null) {
            return;
        }
        // Read before markCombat runs for the attacker, so openingHit measures the gap since the
        // previous hit and not this one.
        long lastCombatTick = getEffectTag(attacker).getLong(LAST_COMBAT_TICK_TAG);
        applyOffensiveEffects(attacker, profession, victim, event, now, lastCombatTick);
        markCombat(attacker);
    }

    /**
     * Runs after damage has landed; only a player attacker with a profession gets follow-ups, and
     * priest, life artisan and smithing have none here.
     */
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }

        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(attacker).orElse(null);
        if (profession == null) {
            return;
        }

        switch (profession) {
            case WARRIOR -> handleWarriorPostDamage(attacker, victim, event);
            case ASSASSIN -> handleAssassinPostDamage(attacker, victim);
            case RANGER -> handleRangerPostDamage(attacker, victim, event);
            case MAGE -> handleMagePostDamage(attacker);
            case PALADIN -> handlePaladinPostDamage(attacker, event);
            case PRIEST -> {
            }
            case LIFE_ARTISAN, SMITHING -> {
            }
        }
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(attacker).orElse(null);
        // On an assassin kill, veil_of_night grants speed II for 60 ticks and invisibility for 40
        // ticks, with the same cue the assassin conditional bonuses use.
        if (profession == ProfessionManager.Profession.ASSASSIN && hasSkill(attacker, profession, "veil_of_night")) {
            attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 1, false, false, true));
            attacker.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false, true));
            emitSkillCue(attacker, ParticleTypes.SOUL, 7, 0.25D, 0.35D, 0.25D, 0.02D, SoundEvents.ENDERMAN_TELEPORT, 0.35F, 1.35F);
        }
    }

    /**
     * Recomputes every stat bonus from allocated points on each tick and writes it as a transient
     * modifier; a bonus of 0 removes its modifier. Example for a warrior with 10 vitality, 10
     * agility, 10 power and 20 mastery: +10 max health, speed ×1.035, attack ×1.12 and +0.3
     * knockback resistance.
     */
    private static void applyLevelPassives(ServerPlayer player, ProfessionManager.Profession profession) {
        if (profession == null) {
            removeModifier(player, Attributes.MAX_HEALTH, HEALTH_MODIFIER_ID);
            removeModifier(player, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER_ID);
            removeModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_MODIFIER_ID);
            removeModifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_MODIFIER_ID);
            removeCustomAttributeModifier(player, SPELL_ENGINE_DAMAGE_TAKEN_ATTRIBUTE_ID, SPELL_DAMAGE_TAKEN_MODIFIER_ID);
            return;
        }

        int vitality = ProfessionStatManager.getAllocatedPoints(player, ProfessionStatManager.ProfessionStat.VITALITY);
        int agility = ProfessionStatManager.getAllocatedPoints(player, ProfessionStatManager.ProfessionStat.AGILITY);
        int power = ProfessionStatManager.getAllocatedPoints(player, ProfessionStatManager.ProfessionStat.POWER);
        int guard = ProfessionStatManager.getAllocatedPoints(player, ProfessionStatManager.ProfessionStat.GUARD);
        int mastery = ProfessionStatManager.getAllocatedPoints(player, ProfessionStatManager.ProfessionStat.MASTERY);

        double healthBonus = vitality * vitalityScale(profession);
        double speedBonus = agility * agilityScale(profession);
        double attackBonus = powerAttributeBonus(profession, power);
        double magicResistBonus = magicResistBonus(profession, guard);
        // Only warriors and paladins gain knockback resistance from mastery.
        double knockbackResistBonus = switch (profession) {
            case WARRIOR -> mastery * 0.015D;
            case PALADIN -> mastery * 0.016D;
            default -> 0.0D;
        };

        updateModifier(player, Attributes.MAX_HEALTH, HEALTH_MODIFIER_ID, healthBonus, AttributeModifier.Operation.ADD_VALUE);
        updateModifier(player, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        updateModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_MODIFIER_ID, attackBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        updateModifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_MODIFIER_ID, knockbackResistBonus, AttributeModifier.Operation.ADD_VALUE);
        // The resistance is passed negated so that it lowers the damage-taken attribute;
        // ADD_MULTIPLIED_BASE adds the amount times the attribute's base value. Example: a mage
        // with 20 guard gets 0.14 + 0.32 × 0.93 = 0.4376, written as -0.4376.
        updateCustomAttributeModifier(
                player,
                SPELL_ENGINE_DAMAGE_TAKEN_ATTRIBUTE_ID,
                SPELL_DAMAGE_TAKEN_MODIFIER_ID,
                -magicResistBonus,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        );

        // Lower vitality or a profession change can shrink max health below current health, so
        // health is clamped to the new maximum.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /**
     * Only mage and priest have periodic skills; every other profession falls into the empty
     * branch.
     */
    private static void tickSupportSkills(ServerPlayer player, ProfessionManager.Profession profession) {
        if (profession == null) {
            return;
        }

        long now = player.level().getGameTime();
        switch (profession) {
            case MAGE -> tickMageSkills(player, now);
            case PRIEST -> tickPriestSkills(player, now);
            case WARRIOR, ASSASSIN, RANGER, PALADIN, LIFE_ARTISAN, SMITHING -> {
            }
        }
    }

    private static void tickMageSkills(ServerPlayer player, long now) {
        CompoundTag data = getEffectTag(player);

        if (hasSkill(player, ProfessionManager.Profession.MAGE, "astral_reservoir")
                && isMageWeapon(attackerWeaponId(player))
                && now - data.getLong(ASTRAL_RESERVOIR_TICK_TAG) >= 160L) {
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 0, false, false, true));
            data.putLong(ASTRAL_RESERVOIR_TICK_TAG, now);
            emitSkillCue(player, ParticleTypes.END_ROD, 6, 0.25D, 0.35D, 0.25D, 0.01D, SoundEvents.AMETHYST_BLOCK_CHIME, 0.45F, 1.35F);
        }
    }

    /**
     * Runs each priest skill on its own last-fired timer. Restoration alone leaves its timer
     * untouched when it does nothing; the other skills reset their timers even when no ally or
     * effect was affected.
     */
    private static void tickPriestSkills(ServerPlayer player, long now) {
        CompoundTag data = getEffectTag(player);

        if (hasSkill(player, ProfessionManager.Profession.PRIEST, "restoration")
                && now - data.getLong(RESTORATION_TICK_TAG) >= 80L
                && player.getHealth() < player.getMaxHealth()) {
            // The heal is 1 plus 0.12 per mastery point; for example, 10 mastery heals 2.2 health
            // every 80 ticks.
            player.heal(1.0F + healingMasteryBonus(player));
            data.putLong(RESTORATION_TICK_TAG, now);
        }

        if (hasSkill(player, ProfessionManager.Profession.PRIEST, "benediction")
                && now - data.getLong(BENEDICTION_TICK_TAG) >= 100L) {
            // nearbyPlayers also returns the priest, because the box is the priest's own box grown
            // by the radius, so the priest is skipped here; with 10 mastery each ally heals 0.8 +
            // 0.6 = 1.4.
            for (ServerPlayer ally : nearbyPlayers(player, 6.0D)) {
                if (ally == player) {
                    continue;
                }
                ally.heal(0.8F + healingMasteryBonus(player) * 0.5F);
            }
            data.putLong(BENEDICTION_TICK_TAG, now);
        }

        if (hasSkill(player, ProfessionManager.Profession.PRIEST, "purification")
                && now - data.getLong(PURIFICATION_TICK_TAG) >= 120L) {
            removeOneHarmfulEffect(player);
            data.putLong(PURIFICATION_TICK_TAG, now);
        }

        if (hasSkill(player, ProfessionManager.Profession.PRIEST, "miracle_thread")
                && now - data.getLong(MIRACLE_THREAD_TICK_TAG) >= 100L) {
            boolean triggered = false;
            for (ServerPlayer ally : nearbyPlayers(player, 8.0D)) {
                // Only allies at or below 40% of max health are helped. The 50% checks below read
                // health after this heal, so a heal that lifts an ally above half skips the
                // absorption and regeneration.
                if (ally == player || ally.getHealth() > ally.getMaxHealth() * 0.40F) {
                    continue;
                }
                // Example with 10 mastery: 1.5 + 1.2 × 0.75 = 2.4 health.
                ally.heal(1.5F + healingMasteryBonus(player) * 0.75F);
                emitSkillCue(ally, ParticleTypes.HAPPY_VILLAGER, 5, 0.25D, 0.40D, 0.25D, 0.02D, null, 0.0F, 1.0F);
                if (hasSkill(player, ProfessionManager.Profession.PRIEST, "sanctuary")) {
                    ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false, true));
                }
                if (hasSkill(player, ProfessionManager.Profession.PRIEST, "resurgent_hymn") && ally.getHealth() <= ally.getMaxHealth() * 0.5F) {
                    ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 60, 0, false, false, true));
                }
                if (hasSkill(player, ProfessionManager.Profession.PRIEST, "radiant_renewal") && ally.getHealth() <= ally.getMaxHealth() * 0.5F) {
                    ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, false, true));
                }
                triggered = true;
            }
            // The priest's own cue plays once per cycle, and only when at least one ally was
            // healed.
            if (triggered) {
                emitSkillCue(player, ParticleTypes.ENCHANT, 8, 0.35D, 0.45D, 0.35D, 0.02D, SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM, 0.55F, 1.15F);
            }
            data.putLong(MIRACLE_THREAD_TICK_TAG, now);
        }

        if (hasSkill(player, ProfessionManager.Profession.PRIEST, "divine_conduit")
                && now - data.getLong(DIVINE_CONDUIT_TICK_TAG) >= 60L) {
            for (ServerPlayer ally : nearbyPlayers(player, 8.0D)) {
                if (ally == player || !(ally.getHealth() < ally.getMaxHealth())) {
                    continue;
                }
                ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, false, true));
            }
            data.putLong(DIVINE_CONDUIT_TICK_TAG, now);
        }
    }

    /**
     * Applies its multipliers in this order: guard-based general resistance, magic resistance for
     * magic damage, profession skills, then a nearby paladin's guardian aura. Because each step
     * multiplies, the order changes nothing beyond float rounding. Example: a warrior with 20
     * guard under last_stand takes 10 × 0.93 × 0.86 ≈ 8.0 from a non-magic 10-damage hit.
     */
    private static void applyDefensiveEffects(ServerPlayer player, LivingIncomingDamageEvent event) {
        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        if (profession == null) {
            return;
        }

        float amount = event.getAmount();
        long now = player.level().getGameTime();
        CompoundTag data = getEffectTag(player);

        int guard = ProfessionStatManager.getAllocatedPoints(player, ProfessionStatManager.ProfessionStat.GUARD);
        // Zero guard would give a factor of 1 anyway, so the multiply is skipped.
        if (guard > 0) {
            amount *= 1.0F - (float) generalResistBonus(profession, guard);
        }
        // The base is positive for every profession, so with non-negative guard points this check
        // comes down to isMagicDamage.
        double magicResistBonus = magicResistBonus(profession, guard);
        if (magicResistBonus > 0.0D && isMagicDamage(event.getSource())) {
            amount *= 1.0F - (float) magicResistBonus;
        }

        if (profession == ProfessionManager.Profession.WARRIOR) {
            // last_stand applies at or below 35% of max health. Each stack-based skill below calls
            // getActiveStacks again, and any of those calls may reset expired stacks to 0.
            if (hasSkill(player, profession, "last_stand") && player.getHealth() <= player.getMaxHealth() * 0.35F) {
                amount *= 0.86F;
                maybeEmitConditionalCue(player, profession, now);
            }
            if (hasSkill(player, profession, "warlords_bearing") && countNearbyEnemies(player, 8.0D) >= 3) {
                amount *= 0.90F;
            }
            // unbroken_line and fortress_stance each need one active battle_rhythm stack; stacks
            // only come from hits the warrior lands, in handleWarriorPostDamage.
            if (hasSkill(player, profession, "unbroken_line") && getActiveStacks(player, now) > 0) {
                amount *= 0.92F;
            }
            if (hasSkill(player, profession, "adamant_crusade") && getActiveStacks(player, now) >= 3 && countNearbyEnemies(player, 8.0D) >= 3) {
                amount *= 0.93F;
            }
            if (hasSkill(player, profession, "fortress_stance") && getActiveStacks(player, now) > 0) {
                amount *= 0.88F;
            }
            // iron_phalanx also needs the player to be blocking, at least two stacks and two
            // hostile entities within the 8-block box.
            if (hasSkill(player, profession, "iron_phalanx") && getActiveStacks(player, now) >= 2
                    && countNearbyEnemies(player, 8.0D) >= 2
                    && player.isBlocking()) {
                amount *= 0.84F;
            }
        }

        if (profession == ProfessionManager.Profession.MAGE) {
            if (hasSkill(player, profession, "mana_weaving") && isMageWeapon(player.getMainHandItem().getItem().builtInRegistryHolder().key().location())) {
                amount *= 0.95F;
            }
            if (hasSkill(player, profession, "arcane_aegis") && player.hasEffect(MobEffects.ABSORPTION)) {
                amount *= 0.92F;
            }
            // mirror_ward needs absorption and speed together, and it stacks with arcane_aegis:
            // 0.92 × 0.90 leaves 0.828 of the damage.
            if (hasSkill(player, profession, "mirror_ward") && player.hasEffect(MobEffects.ABSORPTION) && player.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                amount *= 0.90F;
            }
            if (hasSkill(player, profession, "runic_barrier") && isMagicDamage(event.getSource()) && player.hasEffect(MobEffects.ABSORPTION)) {
                amount *= 0.88F;
                maybeEmitConditionalCue(player, profession, now);
            }
        }

        if (profession == ProfessionManager.Profession.PALADIN) {
            if (hasSkill(player, profession, "blessed_plate")) {
                amount *= 0.92F;
            }
            // saints_vow does not scale the hit. At or below 40% health it grants absorption II
            // for 80 ticks and stores now + 900 as the next tick it may fire, a 45-second
            // cooldown.
            if (hasSkill(player, profession, "saints_vow")
                    && player.getHealth() <= player.getMaxHealth() * 0.40F
                    && now >= data.getLong(SAINTS_VOW_COOLDOWN_TAG)) {
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 80, 1, false, false, true));
                data.putLong(SAINTS_VOW_COOLDOWN_TAG, now + 900L);
                emitSkillCue(player, ParticleTypes.TOTEM_OF_UNDYING, 8, 0.30D, 0.45D, 0.30D, 0.03D, SoundEvents.TOTEM_USE, 0.55F, 1.15F);
            }
            if (hasSkill(player, profession, "bulwark_of_faith") && player.hasEffect(MobEffects.ABSORPTION)) {
                amount *= 0.97F;
            }
            if (hasSkill(player, profession, "eternal_aegis") && player.hasEffect(MobEffects.ABSORPTION) && player.getHealth() <= player.getMaxHealth() * 0.50F) {
                amount *= 0.94F;
            }
            // countNearbyAllies excludes the player, so at least one other living player must be
            // in the 6-block box.
            if (hasSkill(player, profession, "martyrs_bulwark")
                    && player.hasEffect(MobEffects.ABSORPTION)
                    && countNearbyAllies(player, 6.0D) >= 1) {
                amount *= 0.95F;
                maybeEmitConditionalCue(player, profession, now);
            }
        }

        if (profession == ProfessionManager.Profession.PRIEST) {
            if (hasSkill(player, profession, "seraphic_barrier") && player.hasEffect(MobEffects.REGENERATION)) {
                amount *= 0.90F;
            }
            // choral_aegis needs two other players in the 8-block box.
            if (hasSkill(player, profession, "choral_aegis") && countNearbyAllies(player, 8.0D) >= 2) {
                amount *= 0.90F;
                maybeEmitConditionalCue(player, profession, now);
            }
        }

        if (profession == ProfessionManager.Profession.RANGER) {
            if (hasSkill(player, profession, "evasive_posture") && player.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                amount *= 0.90F;
            }
            // trailborne_guard needs speed and no entity within 5 blocks that isHostileTo judges
            // hostile.
            if (hasSkill(player, profession, "trailborne_guard") && player.hasEffect(MobEffects.MOVEMENT_SPEED) && countNearbyEnemies(player, 5.0D) == 0) {
                amount *= 0.90F;
                maybeEmitConditionalCue(player, profession, now);
            }
        }

        if (profession == ProfessionManager.Profession.ASSASSIN) {
            if (hasSkill(player, profession, "phantom_guard") && (player.hasEffect(MobEffects.MOVEMENT_SPEED) || player.hasEffect(MobEffects.INVISIBILITY))) {
                amount *= 0.90F;
            }
            // shaded_escape works at or below half health and needs speed or invisibility, the
            // same effects phantom_guard checks, so the two can stack to 0.90 × 0.88 = 0.792.
            if (hasSkill(player, profession, "shaded_escape")
                    && player.getHealth() <= player.getMaxHealth() * 0.5F
                    && !isDirectMelee(event.getSource(), player)
                    && (player.hasEffect(MobEffects.MOVEMENT_SPEED) || player.hasEffect(MobEffects.INVISIBILITY))) {
                amount *= 0.88F;
                maybeEmitConditionalCue(player, profession, now);
            }
        }

        // Applies to any victim with a profession, not only paladins, whenever another player
        // within 6 blocks is a paladin with guardian_aura.
        if (hasNearbyPaladinGuardian(player)) {
            amount *= 0.95F;
        }
        // The write-back matters: when the source is also a player, applyOffensiveEffects reads
        // this reduced amount.
        event.setAmount(amount);
    }

    /**
     * Raises the attacker's damage by chaining multipliers chosen by profession. The damage source
     * tells melee from projectile: a hit is direct melee when the player is both source and direct
     * entity, and a projectile when the direct entity is anything else. Warrior and assassin power
     * is absent here because applyLevelPassives already applies it through the attack damage
     * attribute.
     */
    private static void applyOffensiveEffects(
            ServerPlayer attacker,
            ProfessionManager.Profession profession,
            LivingEntity victim,
            LivingIncomingDamageEvent event,
            long now,
            long lastCombatTick
    ) {
        float amount = event.getAmount();
        boolean directMelee = isDirectMelee(event.getSource(), attacker);
        boolean projectile = isProjectileAttack(event.getSource(), attacker);
        CompoundTag data = getEffectTag(attacker);
        int power = ProfessionStatManager.getAllocatedPoints(attacker, ProfessionStatManager.ProfessionStat.POWER);
        int mastery = ProfessionStatManager.getAllocatedPoints(attacker, ProfessionStatManager.ProfessionStat.MASTERY);
        // An opening hit lands 100 ticks (5 s) or more after the attacker's last combat; a player
        // who has never fought reads 0, so their first hit counts as opening.
        boolean openingHit = now - lastCombatTick >= 100L;

        switch (profession) {
            case WARRIOR -> {
                if (mastery > 0 && directMelee) {
                    amount *= 1.0F + mastery * 0.009F;
                }
                if (directMelee && hasSkill(attacker, profession, "guard_breaker")) {
                    // guard_breaker gives 15% against a victim at 70% health or more and 10%
                    // otherwise; only the higher case plays a cue.
                    amount *= victim.getHealth() >= victim.getMaxHealth() * 0.7F ? 1.15F : 1.10F;
                    if (victim.getHealth() >= victim.getMaxHealth() * 0.7F) {
                        maybeEmitConditionalCue(attacker, profession, now);
                    }
                }
                if (directMelee && hasSkill(attacker, profession, "battle_rhythm")) {
                    int stacks = getActiveStacks(attacker, now);
                    // Each active stack adds 3%, so the cap of three stacks gives ×1.09.
                    amount *= 1.0F + stacks * 0.03F;
                }
                // finishing_march, adamant_crusade and executioners_arc all need the full three
                // stacks.
                if (directMelee && hasSkill(attacker, profession, "finishing_march") && getActiveStacks(attacker, now) >= 3) {
                    amount *= 1.10F;
                }
                if (directMelee && hasSkill(attacker, profession, "adamant_crusade") && getActiveStacks(attacker, now) >= 3 && countNearbyEnemies(attacker, 8.0D) >= 3) {
                    amount *= 1.08F;
                }
                if (directMelee && hasSkill(attacker, profession, "executioners_arc")
                        && getActiveStacks(attacker, now) >= 3
                        && victim.getHealth() <= victim.getMaxHealth() * 0.5F) {
                    amount *= 1.12F;
                    maybeEmitConditionalCue(attacker, profession, now);
                }
                // warlords_bearing is not limited to melee, and it counts hostile entities around
                // the attacker, not around the victim.
                if (hasSkill(attacker, profession, "warlords_bearing") && countNearbyEnemies(attacker, 8.0D) >= 3) {
                    amount *= 1.05F;
                }
                if (directMelee && hasSkill(attacker, profession, "siegebreaker_doctrine")
                        && (victim.isBlocking() || victim.getArmorValue() >= 15)) {
                    amount *= 1.12F;
                }
            }
            case ASSASSIN -> {
                // Assassin mastery only boosts opening hits; 20 mastery gives ×1.24.
                if (mastery > 0 && openingHit) {
                    amount *= 1.0F + mastery * 0.012F;
                }
                if (hasSkill(attacker, profession, "silent_step") && openingHit) {
                    amount *= 1.15F;
                }
                // isBehindTarget compares the victim's facing with the direction to the attacker.
                if (hasSkill(attacker, profession, "weakpoint_study") && isBehindTarget(attacker, victim)) {
                    amount *= 1.15F;
                }
                if (hasSkill(attacker, profession, "execution_window") && victim.getHealth() <= victim.getMaxHealth() * 0.30F) {
                    amount *= 1.15F;
                    maybeEmitConditionalCue(attacker, profession, now);
                }
                // silent_step and veil_of_night both fire on an opening hit, giving 1.15 × 1.08 =
                // 1.242 together.
                if (hasSkill(attacker, profession, "veil_of_night") && (attacker.hasEffect(MobEffects.INVISIBILITY) || openingHit)) {
                    amount *= 1.08F;
                }
                // bloodrush here can read the speed that its own post-damage branch grants after a
                // hit on a victim at or below 30% health.
                if (hasSkill(attacker, profession, "bloodrush") && (attacker.hasEffect(MobEffects.MOVEMENT_SPEED) || victim.getHealth() <= victim.getMaxHealth() * 0.30F)) {
                    amount *= 1.08F;
                }
                if (hasSkill(attacker, profession, "toxic_pursuit") && victim.hasEffect(MobEffects.POISON)) {
                    amount *= 1.08F;
                }
                if (hasSkill(attacker, profession, "mortal_venin") && victim.hasEffect(MobEffects.POISON) && victim.getHealth() <= victim.getMaxHealth() * 0.5F) {
                    amount *= 1.10F;
                }
                if (hasSkill(attacker, profession, "deathblow_doctrine")
                        && (victim.getHealth() <= victim.getMaxHealth() * 0.30F || isBehindTarget(attacker, victim))) {
                    amount *= 1.12F;
                }
                if (hasSkill(attacker, profession, "nightfall_edge") && openingHit && isBehindTarget(attacker, victim)) {
                    amount *= 1.10F;
                    maybeEmitConditionalCue(attacker, profession, now);
                }
            }
            case RANGER -> {
                // Ranger power and mastery scale projectile hits only; 10 power and 10 mastery
                // give 1.13 × 1.11 ≈ 1.254.
                if (power > 0 && projectile) {
                    amount *= 1.0F + power * (float) powerScale(profession);
                }
                if (mastery > 0 && projectile) {
                    amount *= 1.0F + mastery * 0.011F;
                }
                if (projectile && hasSkill(attacker, profession, "steady_draw")) {
                    amount *= 1.10F;
                }
                if (projectile && hasSkill(attacker, profession, "fieldcraft") && attacker.isSprinting()) {
                    amount *= 1.08F;
                }
                // hunter_mark boosts any hit, melee included, on a target whose mark from this
                // ranger has not yet expired.
                if (hasSkill(attacker, profession, "hunter_mark") && isMarkedTarget(victim, attacker, now)) {
                    amount *= 1.08F;
                }
                // distanceToSqr is a squared distance, so 144 means 12 blocks; predators_patience
                // below uses 196, which is 14 blocks.
                if (projectile && hasSkill(attacker, profession, "eagles_focus") && attacker.distanceToSqr(victim) >= 144.0D) {
                    amount *= 1.12F;
                }
                if (projectile && hasSkill(attacker, profession, "relentless_barrage") && attacker.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                    amount *= 1.10F;
                }
                if (projectile && hasSkill(attacker, profession, "kill_zone")
                        && isMarkedTarget(victim, attacker, now)
                        && victim.getHealth() <= victim.getMaxHealth() * 0.5F) {
                    amount *= 1.10F;
                }
                if (projectile && hasSkill(attacker, profession, "predators_patience")
                        && isMarkedTarget(victim, attacker, now)
                        && attacker.distanceToSqr(victim) >= 196.0D) {
                    amount *= 1.10F;
                    maybeEmitConditionalCue(attacker, profession, now);
                }
            }
            case MAGE -> {
                // Mage power, mastery and most mage skills depend only on the main-hand item being
                // a mage weapon; the kind of damage source is not checked.
                if (power > 0 && isMageWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.0F + power * (float) powerScale(profession);
                }
                if (mastery > 0 && isMageWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.0F + mastery * 0.008F;
                }
                if (hasSkill(attacker, profession, "elemental_attunement") && isMageWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.08F;
                }
                // The sigil_memory window lasts until the tick written by handleMagePostDamage, 80
                // ticks after the mage's last damaging hit.
                if (hasSkill(attacker, profession, "sigil_memory") && now <= data.getLong(SIGIL_MEMORY_TAG)) {
                    amount *= 1.06F;
                }
                // spell_burst gives ×1.20 at most once per 160 ticks; the stored value is the next
                // tick on which it is ready.
                if (hasSkill(attacker, profession, "spell_burst")
                        && isMageWeapon(attackerWeaponId(attacker))
                        && now >= data.getLong(SPELL_BURST_READY_TAG)) {
                    amount *= 1.20F;
                    data.putLong(SPELL_BURST_READY_TAG, now + 160L);
                    emitSkillCue(attacker, ParticleTypes.ELECTRIC_SPARK, 7, 0.25D, 0.35D, 0.25D, 0.03D, SoundEvents.BEACON_POWER_SELECT, 0.50F, 1.30F);
                }
                // != on the two booleans means exactly one of absorption and speed is active.
                // overcharged_flow and manastorm_lance need both, so arcane_surge never stacks
                // with them.
                if (hasSkill(attacker, profession, "arcane_surge")
                        && isMageWeapon(attackerWeaponId(attacker))
                        && attacker.hasEffect(MobEffects.ABSORPTION) != attacker.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                    amount *= 1.05F;
                }
                if (hasSkill(attacker, profession, "overcharged_flow")
                        && isMageWeapon(attackerWeaponId(attacker))
                        && attacker.hasEffect(MobEffects.ABSORPTION)
                        && attacker.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                    amount *= 1.06F;
                }
                if (hasSkill(attacker, profession, "manastorm_lance")
                        && isMageWeapon(attackerWeaponId(attacker))
                        && attacker.hasEffect(MobEffects.ABSORPTION)
                        && attacker.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                    amount *= 1.10F;
                }
                // aether_spike reads the window after the sigil_memory bonus was checked, so both
                // apply on the same hit. It then sets the expiry to 0, which uses up the window
                // until the next damaging hit writes a new one; that window is only written when
                // sigil_memory is unlocked.
                if (hasSkill(attacker, profession, "aether_spike")
                        && isMageWeapon(attackerWeaponId(attacker))
                        && attacker.hasEffect(MobEffects.ABSORPTION)
                        && attacker.hasEffect(MobEffects.MOVEMENT_SPEED)
                        && now <= data.getLong(SIGIL_MEMORY_TAG)) {
                    amount *= 1.08F;
                    data.putLong(SIGIL_MEMORY_TAG, 0L);
                    maybeEmitConditionalCue(attacker, profession, now);
                }
            }
            case PALADIN -> {
                // Paladin power and mastery need direct melee with a paladin weapon, while
                // radiant_charge and the absorption skills need only direct melee.
                if (power > 0 && directMelee && isPaladinWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.0F + power * (float) powerScale(profession);
                }
                if (mastery > 0 && directMelee && isPaladinWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.0F + mastery * 0.008F;
                }
                if (directMelee && hasSkill(attacker, profession, "smite_discipline") && isPaladinWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.10F;
                }
                if (directMelee && hasSkill(attacker, profession, "radiant_charge") && attacker.isSprinting()) {
                    amount *= 1.18F;
                }
                if (directMelee && hasSkill(attacker, profession, "bulwark_of_faith") && attacker.hasEffect(MobEffects.ABSORPTION)) {
                    amount *= 1.06F;
                }
                // blazing_conviction and judicators_flame share their conditions, so together with
                // bulwark_of_faith a sprinting paladin with absorption gets 1.06 × 1.10 × 1.12 ≈
                // 1.306.
                if (directMelee && hasSkill(attacker, profession, "blazing_conviction") && attacker.hasEffect(MobEffects.ABSORPTION) && attacker.isSprinting()) {
                    amount *= 1.10F;
                }
                if (directMelee && hasSkill(attacker, profession, "judicators_flame") && attacker.hasEffect(MobEffects.ABSORPTION) && attacker.isSprinting()) {
                    amount *= 1.12F;
                }
                if (directMelee && hasSkill(attacker, profession, "sunlit_rebuke")
                        && isPaladinWeapon(attackerWeaponId(attacker))
                        && hasBeneficialEffect(victim)) {
                    // hasBeneficialEffect is true when the victim has any active effect in the
                    // beneficial category.
                    amount *= 1.14F;
                    maybeEmitConditionalCue(attacker, profession, now);
                }
            }
            case PRIEST -> {
                // Priests scale hits made with a mage weapon like mages do, but at lower rates:
                // 0.007 per power point and 0.006 per mastery point.
                if (power > 0 && isMageWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.0F + power * (float) powerScale(profession);
                }
                if (mastery > 0 && isMageWeapon(attackerWeaponId(attacker))) {
                    amount *= 1.0F + mastery * 0.006F;
                }
                if (hasSkill(attacker, profession, "sacred_judgment") && isMageWeapon(attackerWeaponId(attacker)) && attacker.hasEffect(MobEffects.REGENERATION)) {
                    amount *= 1.10F;
                }
                // exorcists_rite needs at least one other player within the 8-block box.
                if (hasSkill(attacker, profession, "exorcists_rite")
                        && isMageWeapon(attackerWeaponId(attacker))
                        && countNearbyAllies(attacker, 8.0D) >= 1) {
                    amount *= 1.10F;
                    maybeEmitConditionalCue(attacker, profession, now);
                }
            }
            case LIFE_ARTISAN, SMITHING -> {
            }
        }

        event.setAmount(amount);
    }

    /**
     * battle_rhythm adds one stack for every damaging hit of any kind, capped at 3, and moves the
     * expiry to 80 ticks ahead each time; for example, 2 live stacks become 3, expiring at now +
     * 80.
     */
    private static void handleWarriorPostDamage(ServerPlayer attacker, LivingEntity victim, LivingDamageEvent.Post event) {
        long now = attacker.level().getGameTime();
        CompoundTag data = getEffectTag(attacker);

        if (hasSkill(attacker, ProfessionManager.Profession.WARRIOR, "battle_rhythm")) {
            int stacks = Math.min(3, getActiveStacks(attacker, now) + 1);
            data.putInt(BATTLE_RHYTHM_STACKS_TAG, stacks);
            data.putLong(BATTLE_RHYTHM_EXPIRES_TAG, now + 80L);
        }

        if (hasSkill(attacker, ProfessionManager.Profession.WARRIOR, "earthshaker")
                && isDirectMelee(event.getSource(), attacker)
                && now >= data.getLong(EARTHSHAKER_COOLDOWN_TAG)) {
            // The cooldown is written before the splash because each hurt call below uses a
            // player-attack source, so the damage events run again for this warrior. Those nested
            // hits count as direct melee and gain bonuses and stacks, but they find the cooldown
            // already set and start no further earthshaker.
            data.putLong(EARTHSHAKER_COOLDOWN_TAG, now + 80L);
            // The splash is 35% of the damage actually dealt; for example, 10 dealt sends 3.5 to
            // each hostile entity within 3.5 blocks of the victim, the victim excluded.
            float splash = event.getNewDamage() * 0.35F;
            for (LivingEntity nearby : nearbyEnemies(attacker, victim, 3.5D)) {
                nearby.hurt(attacker.damageSources().playerAttack(attacker), splash);
            }
        }
    }

    private static void handleAssassinPostDamage(ServerPlayer attacker, LivingEntity victim) {
        if (hasSkill(attacker, ProfessionManager.Profession.ASSASSIN, "poison_edge")) {
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0, false, true, true), attacker);
        }
        // Checked after poison_edge, so a poison this same hit just applied can count.
        if (hasSkill(attacker, ProfessionManager.Profession.ASSASSIN, "crippling_toxin") && victim.hasEffect(MobEffects.POISON)) {
            victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, true, true), attacker);
        }
        if (hasSkill(attacker, ProfessionManager.Profession.ASSASSIN, "bloodrush") && victim.getHealth() <= victim.getMaxHealth() * 0.3F) {
            attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 1, false, false, true));
        }
    }

    private static void handleRangerPostDamage(ServerPlayer attacker, LivingEntity victim, LivingDamageEvent.Post event) {
        long now = attacker.level().getGameTime();
        CompoundTag data = getEffectTag(attacker);

        // Every damaging hit re-marks the victim for this ranger for 120 ticks, replacing any
        // other player's mark.
        if (hasSkill(attacker, ProfessionManager.Profession.RANGER, "hunter_mark")) {
            victim.getPersistentData().putUUID(HUNTER_MARK_OWNER_TAG, attacker.getUUID());
            victim.getPersistentData().putLong(HUNTER_MARK_EXPIRES_TAG, now + 120L);
        }

        if (hasSkill(attacker, ProfessionManager.Profession.RANGER, "volley_command")
                && isProjectileAttack(event.getSource(), attacker)
                && now >= data.getLong(VOLLEY_COOLDOWN_TAG)) {
            // Set before the splash. The nested hurt calls use a player-attack source whose direct
            // entity is the ranger, which isProjectileAttack rejects, so splash hits never start
            // another volley; the splash is 30% of damage dealt, within 4 blocks.
            data.putLong(VOLLEY_COOLDOWN_TAG, now + 40L);
            float splash = event.getNewDamage() * 0.30F;
            for (LivingEntity nearby : nearbyEnemies(attacker, victim, 4.0D)) {
                nearby.hurt(attacker.damageSources().playerAttack(attacker), splash);
            }
        }

        if (hasSkill(attacker, ProfessionManager.Profession.RANGER, "skirmisher_stride") && isProjectileAttack(event.getSource(), attacker)) {
            attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false, true));
        }
        // When hunter_mark is unlocked, the victim was just marked above, so the mark check
        // passes; 256 squared is 16 blocks. The victim gets slowness II for 60 ticks, and the mark
        // is extended to 140 ticks.
        if (hasSkill(attacker, ProfessionManager.Profession.RANGER, "headhunter_volley")
                && isProjectileAttack(event.getSource(), attacker)
                && isMarkedTarget(victim, attacker, now)
                && attacker.distanceToSqr(victim) >= 256.0D) {
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true, true), attacker);
            victim.getPersistentData().putLong(HUNTER_MARK_EXPIRES_TAG, now + 140L);
        }
    }

    private static void handleMagePostDamage(ServerPlayer attacker) {
        if (hasSkill(attacker, ProfessionManager.Profession.MAGE, "sigil_memory")) {
            getEffectTag(attacker).putLong(SIGIL_MEMORY_TAG, attacker.level().getGameTime() + 80L);
        }
        if (hasSkill(attacker, ProfessionManager.Profession.MAGE, "phase_step")) {
            attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false, true));
        }
    }

    private static void handlePaladinPostDamage(ServerPlayer attacker, LivingDamageEvent.Post event) {
        if (hasSkill(attacker, ProfessionManager.Profession.PALADIN, "consecrated_guard")
                && isDirectMelee(event.getSource(), attacker)
                && attacker.isSprinting()) {
            attacker.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 80, 0, false, false, true));
        }
    }

    /**
     * The box is the center's bounding box grown by the radius on every axis, so it reaches
     * farther along diagonals than a sphere would, and it contains the center player.
     */
    private static List<ServerPlayer> nearbyPlayers(ServerPlayer center, double radius) {
        return center.level().getEntitiesOfClass(ServerPlayer.class, center.getBoundingBox().inflate(radius), other -> other.isAlive());
    }

    /**
     * Searches around the victim but judges hostility from the attacker's side, and leaves out the
     * victim itself.
     */
    private static List<LivingEntity> nearbyEnemies(ServerPlayer attacker, LivingEntity center, double radius) {
        return attacker.level().getEntitiesOfClass(
                LivingEntity.class,
                center.getBoundingBox().inflate(radius),
                entity -> isValidSplashTarget(attacker, center, entity)
        );
    }

    private static int countNearbyEnemies(ServerPlayer player, double radius) {
        return player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius), entity -> isHostileTo(player, entity)).size();
    }

    /**
     * Counts living players in the box other than the player; for example, two others nearby give
     * 2.
     */
    private static int countNearbyAllies(ServerPlayer player, double radius) {
        int count = 0;
        for (ServerPlayer ally : nearbyPlayers(player, radius)) {
            if (ally != player) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true at the first other player within 6 blocks who is a paladin with guardian_aura;
     * the victim's own aura never counts.
     */
    private static boolean hasNearbyPaladinGuardian(ServerPlayer victim) {
        for (ServerPlayer ally : nearbyPlayers(victim, 6.0D)) {
            if (ally == victim) {
                continue;
            }
            ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(ally).orElse(null);
            if (profession == ProfessionManager.Profession.PALADIN && hasSkill(ally, profession, "guardian_aura")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidSplashTarget(ServerPlayer attacker, LivingEntity center, LivingEntity entity) {
        return entity != center && isHostileTo(attacker, entity);
    }

    /**
     * Null, dead and self are never hostile. Other players follow the game's player-versus-player
     * rules through canHarmPlayer, which is checked before any alliance.
     */
    private static boolean isHostileTo(ServerPlayer player, LivingEntity entity) {
        if (entity == null || !entity.isAlive() || entity == player) {
            return false;
        }
        if (entity instanceof Player otherPlayer) {
            return player.canHarmPlayer(otherPlayer);
        }
        if (entity.isAlliedTo(player) || player.isAlliedTo(entity)) {
            return false;
        }
        // The && binds tighter than ||. Enemy-marked entities always count, while other mobs count
        // only while they target this player, so passive mobs are skipped.
        return entity instanceof Enemy || entity instanceof Mob mob && mob.getTarget() == player;
    }

    private static boolean isCombatProfession(ProfessionManager.Profession profession) {
        return profession != ProfessionManager.Profession.LIFE_ARTISAN && profession != ProfessionManager.Profession.SMITHING;
    }

    /**
     * Gives 0.12 health per mastery point; restoration uses it in full, benediction halves it and
     * miracle_thread scales it by 0.75.
     */
    private static float healingMasteryBonus(ServerPlayer player) {
        return ProfessionStatManager.getAllocatedPoints(player, ProfessionStatManager.ProfessionStat.MASTERY) * 0.12F;
    }

    /**
     * Gives max health per vitality point; for example, 10 points give a mage 6 health. These
     * switch expressions have no default, so every new profession constant must be added to each
     * of them or the code will not compile.
     */
    private static double vitalityScale(ProfessionManager.Profession profession) {
        return switch (profession) {
            case WARRIOR, SMITHING -> 1.0D;
            case PALADIN -> 0.9D;
            case PRIEST, LIFE_ARTISAN -> 0.8D;
            case RANGER -> 0.7D;
            case MAGE, ASSASSIN -> 0.6D;
        };
    }

    /**
     * Gives a fractional speed bonus per agility point, applied to the total; 20 points give a
     * ranger 0.10, about 10% faster.
     */
    private static double agilityScale(ProfessionManager.Profession profession) {
        return switch (profession) {
            case ASSASSIN, RANGER, LIFE_ARTISAN -> 0.0050D;
            case MAGE, PRIEST -> 0.0040D;
            case WARRIOR, PALADIN, SMITHING -> 0.0035D;
        };
    }

    /**
     * Gives a per-point power multiplier; warriors and assassins use it through the attack
     * attribute, and rangers, mages, paladins and priests through the damage event.
     */
    private static double powerScale(ProfessionManager.Profession profession) {
        return switch (profession) {
            case ASSASSIN -> 0.015D;
            case WARRIOR -> 0.012D;
            case RANGER -> 0.013D;
            case MAGE, PALADIN -> 0.010D;
            case PRIEST -> 0.007D;
            case LIFE_ARTISAN, SMITHING -> 0.000D;
        };
    }

    /**
     * Only warriors and assassins turn power into the attack damage attribute; the other
     * professions get 0 here, which removes that modifier.
     */
    private static double powerAttributeBonus(ProfessionManager.Profession profession, int powerPoints) {
        return switch (profession) {
            case WARRIOR, ASSASSIN -> powerPoints * powerScale(profession);
            default -> 0.0D;
        };
    }

    /**
     * Adds the per-profession base to guard points times a per-point rate, capped and then scaled
     * by MAGIC_RESIST_BALANCE_MULTIPLIER. Example for a paladin with 40 guard: 40 × 0.014 = 0.56,
     * capped to 0.45, × 0.93 = 0.4185, plus 0.15 gives 0.5685.
     */
    private static double magicResistBonus(ProfessionManager.Profession profession, int guardPoints) {
        double base = baseMagicResistBonus(profession);
        double perPoint = switch (profession) {
            case WARRIOR -> 0.012D;
            case PALADIN -> 0.014D;
            case MAGE, PRIEST -> 0.016D;
            case RANGER -> 0.010D;
            case ASSASSIN -> 0.009D;
            case SMITHING -> 0.008D;
            case LIFE_ARTISAN -> 0.007D;
        };
        double cap = switch (profession) {
            case WARRIOR -> 0.35D;
            case PALADIN -> 0.45D;
            case MAGE, PRIEST -> 0.45D;
            case RANGER -> 0.30D;
            case ASSASSIN -> 0.28D;
            case SMITHING -> 0.10D;
            case LIFE_ARTISAN -> 0.08D;
        };
        double guardBonus = Math.min(cap, guardPoints * perPoint) * MAGIC_RESIST_BALANCE_MULTIPLIER;
        return base + guardBonus;
    }

    private static double baseMagicResistBonus(ProfessionManager.Profession profession) {
        // A null profession gets no base.
        if (profession == null) {
            return 0.0D;
        }

        return switch (profession) {
            case WARRIOR -> 0.12D;
            case MAGE, PRIEST -> 0.14D;
            case RANGER, SMITHING -> 0.11D;
            case ASSASSIN, LIFE_ARTISAN -> 0.10D;
            case PALADIN -> 0.15D;
        };
    }

    /**
     * Multiplies guard points by a per-point rate, capped; a warrior reaches the 0.09 cap at 26
     * points, since 25 points give 0.0875.
     */
    private static double generalResistBonus(ProfessionManager.Profession profession, int guardPoints) {
        double perPoint = switch (profession) {
            case WARRIOR -> 0.0035D;
            case PALADIN -> 0.0040D;
            case MAGE, PRIEST -> 0.0030D;
            case ASSASSIN, RANGER -> 0.0025D;
            case SMITHING -> 0.0025D;
            case LIFE_ARTISAN -> 0.0020D;
        };
        double cap = switch (profession) {
            case WARRIOR -> 0.09D;
            case PALADIN -> 0.10D;
            case MAGE, PRIEST -> 0.08D;
            case ASSASSIN, RANGER -> 0.06D;
            case SMITHING -> 0.035D;
            case LIFE_ARTISAN -> 0.025D;
        };
        return Math.min(cap, guardPoints * perPoint);
    }

    private static boolean isMagicDamage(DamageSource source) {
        return source.is(MAGIC_DAMAGE_TYPES);
    }

    /**
     * Compares the victim's look vector with the direction from victim to attacker. A dot product
     * below -0.35 means the attacker is more than about 110 degrees off the victim's facing. Both
     * vectors include height, so a large height gap also shifts the result.
     */
    private static boolean isBehindTarget(ServerPlayer attacker, LivingEntity victim) {
        Vec3 look = victim.getLookAngle().normalize();
        Vec3 toAttacker = attacker.position().subtract(victim.position()).normalize();
        return look.dot(toAttacker) < -0.35D;
    }

    /**
     * Needs an owner UUID equal to this attacker and an expiry that has not passed; the owner key
     * is checked first, so a victim that was never marked reads false.
     */
    private static boolean isMarkedTarget(LivingEntity target, ServerPlayer attacker, long now) {
        if (!target.getPersistentData().hasUUID(HUNTER_MARK_OWNER_TAG)) {
            return false;
        }
        return attacker.getUUID().equals(target.getPersistentData().getUUID(HUNTER_MARK_OWNER_TAG))
                && now <= target.getPersistentData().getLong(HUNTER_MARK_EXPIRES_TAG);
    }

    /**
     * Clamps the category level into 0 to 70, using 0 when no level is reported.
     */
    private static int getProfessionLevel(ServerPlayer player, ProfessionManager.Profession profession) {
        OptionalInt level = PuffishSkillsCompat.getCategoryLevel(player, profession.categoryId());
        return Math.max(0, Math.min(70, level.orElse(0)));
    }

    private static boolean hasSkill(ServerPlayer player, ProfessionManager.Profession profession, String skillId) {
        // A null profession always fails; otherwise the skill must be unlocked in that
        // profession's category.
        return profession != null && PuffishSkillsCompat.isSkillUnlocked(player, profession.categoryId(), skillId);
    }

    private static boolean isDirectMelee(DamageSource source, ServerPlayer player) {
        return source.getEntity() == player && source.getDirectEntity() == player;
    }

    /**
     * Any direct entity other than the player counts, not only arrows.
     */
    private static boolean isProjectileAttack(DamageSource source, ServerPlayer player) {
        Entity directEntity = source.getDirectEntity();
        return source.getEntity() == player && directEntity != null && directEntity != player;
    }

    private static void markCombat(ServerPlayer player) {
        getEffectTag(player).putLong(LAST_COMBAT_TICK_TAG, player.level().getGameTime());
    }

    /**
     * Once now passes the expiry, this returns 0 and also clears the stored count, so a read can
     * write. A player who never gained stacks has expiry 0 and reads 0.
     */
    private static int getActiveStacks(ServerPlayer player, long now) {
        CompoundTag data = getEffectTag(player);
        if (now > data.getLong(BATTLE_RHYTHM_EXPIRES_TAG)) {
            data.putInt(BATTLE_RHYTHM_STACKS_TAG, 0);
            return 0;
        }
        return data.getInt(BATTLE_RHYTHM_STACKS_TAG);
    }

    private static void removeOneHarmfulEffect(ServerPlayer player) {
        // Works over a copy because removing from the collection being iterated would break the
        // loop; only the first harmful effect in iteration order is removed.
        List<net.minecraft.world.effect.MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
        for (net.minecraft.world.effect.MobEffectInstance effect : effects) {
            if (effect.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
                return;
            }
        }
    }

    private static boolean hasBeneficialEffect(LivingEntity entity) {
        for (net.minecraft.world.effect.MobEffectInstance effect : entity.getActiveEffects()) {
            if (effect.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.BENEFICIAL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends particles one block above the entity's feet and does nothing on a client level. The
     * sound plays only for a non-null sound with positive volume, and the null player lets
     * everyone nearby hear it.
     */
    private static void emitSkillCue(
            LivingEntity entity,
            net.minecraft.core.particles.ParticleOptions particle,
            int count,
            double spreadX,
            double spreadY,
            double spreadZ,
            double speed,
            SoundEvent sound,
            float volume,
            float pitch
    ) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.sendParticles(particle, entity.getX(), entity.getY() + 1.0D, entity.getZ(), count, spreadX, spreadY, spreadZ, speed);
        if (sound != null && volume > 0.0F) {
            serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

    /**
     * Shows that a conditional skill bonus applied, at most once every 40 ticks (2 s), with the cue
     * this file already gives the profession's skills. Warriors and rangers have no such cue.
     */
    private static void maybeEmitConditionalCue(ServerPlayer player, ProfessionManager.Profession profession, long now) {
        CompoundTag data = getEffectTag(player);
        if (now - data.getLong(CONDITIONAL_CUE_TICK_TAG) < 40L) {
            return;
        }
        switch (profession) {
            case ASSASSIN -> emitSkillCue(player, ParticleTypes.SOUL, 7, 0.25D, 0.35D, 0.25D, 0.02D, SoundEvents.ENDERMAN_TELEPORT, 0.35F, 1.35F);
            case MAGE -> emitSkillCue(player, ParticleTypes.ELECTRIC_SPARK, 7, 0.25D, 0.35D, 0.25D, 0.03D, SoundEvents.BEACON_POWER_SELECT, 0.50F, 1.30F);
            case PALADIN -> emitSkillCue(player, ParticleTypes.TOTEM_OF_UNDYING, 8, 0.30D, 0.45D, 0.30D, 0.03D, SoundEvents.TOTEM_USE, 0.55F, 1.15F);
            case PRIEST -> emitSkillCue(player, ParticleTypes.ENCHANT, 8, 0.35D, 0.45D, 0.35D, 0.02D, SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM, 0.55F, 1.15F);
            default -> {
                return;
            }
        }
        // Professions that reach the default branch return before this write, so they never use up
        // the 40-tick window.
        data.putLong(CONDITIONAL_CUE_TICK_TAG, now);
    }

    /**
     * Transient modifiers are not saved with the player, which is why applyLevelPassives rewrites
     * them every tick; an amount of exactly 0 removes the modifier instead.
     */
    private static void updateModifier(
            ServerPlayer player,
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
            ResourceLocation id,
            double amount,
            AttributeModifier.Operation operation
    ) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        if (amount == 0.0D) {
            instance.removeModifier(id);
            return;
        }
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
    }

    private static void removeModifier(
            ServerPlayer player,
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
            ResourceLocation id
    ) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    /**
     * Works like updateModifier, but finds the attribute by id at run time; it does nothing when
     * the id is unregistered or the player lacks that attribute.
     */
    private static void updateCustomAttributeModifier(
            ServerPlayer player,
            ResourceLocation attributeId,
            ResourceLocation modifierId,
            double amount,
            AttributeModifier.Operation operation
    ) {
        Optional<Holder.Reference<net.minecraft.world.entity.ai.attributes.Attribute>> attributeHolder =
                net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(attributeId);
        if (attributeHolder.isEmpty()) {
            return;
        }
        AttributeInstance instance = player.getAttributes().getInstance(attributeHolder.get());
        if (instance == null) {
            return;
        }
        if (amount == 0.0D) {
            instance.removeModifier(modifierId);
            return;
        }
        instance.addOrUpdateTransientModifier(new AttributeModifier(modifierId, amount, operation));
    }

    private static void removeCustomAttributeModifier(ServerPlayer player, ResourceLocation attributeId, ResourceLocation modifierId) {
        Optional<Holder.Reference<net.minecraft.world.entity.ai.attributes.Attribute>> attributeHolder =
                net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(attributeId);
        if (attributeHolder.isEmpty()) {
            return;
        }
        AttributeInstance instance = player.getAttributes().getInstance(attributeHolder.get());
        if (instance != null) {
            instance.removeModifier(modifierId);
        }
    }

    /**
     * Falls back to blueprint:empty when the held item's holder has no key; that namespace matches
     * neither weapon check.
     */
    private static ResourceLocation attackerWeaponId(ServerPlayer player) {
        return player.getMainHandItem().getItemHolder().unwrapKey()
                .map(key -> key.location())
                .orElse(ResourceLocation.fromNamespaceAndPath("blueprint", "empty"));
    }

    private static boolean isPaladinWeapon(ResourceLocation itemId) {
        // && binds tighter than ||, so this matches any paladins item whose path contains
        // claymore, mace or great_hammer, or else exactly minecraft:mace.
        return hasKeyword(itemId, "paladins", "claymore", "mace", "great_hammer")
                || "minecraft".equals(itemId.getNamespace())
                && "mace".equals(itemId.getPath());
    }

    private static boolean isMageWeapon(ResourceLocation itemId) {
        // Matches any wizards item with staff or wand in its path, or a paladins item with
        // holy_staff, holy_wand or acolyte_wand in its path.
        return hasKeyword(itemId, "wizards", "staff", "wand")
                || hasKeyword(itemId, "paladins", "holy_staff", "holy_wand", "acolyte_wand");
    }

    /**
     * The namespace must match exactly, while keywords are substrings of the lower-cased path, so
     * staff also matches a path such as iron_staff_tier2.
     */
    private static boolean hasKeyword(ResourceLocation itemId, String namespace, String... keywords) {
        if (!namespace.equals(itemId.getNamespace())) {
            return false;
        }
        String path = itemId.getPath().toLowerCase(Locale.ROOT);
        for (String keyword : keywords) {
            if (path.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the compound when it is missing, or when the key holds another tag type, then
     * returns the stored child, so writes to it land in the player's persistent data.
     */
    private static CompoundTag getEffectTag(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            persistent.put(ROOT_TAG, new CompoundTag());
        }
        return persistent.getCompound(ROOT_TAG);
    }

    /**
     * Builds ids in the blueprint namespace for the attribute modifiers above.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("blueprint", path);
    }
}
