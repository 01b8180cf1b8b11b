/*
 * Runs on every server-side player tick to turn the level of the player's chosen skill category
 * into stat points, announcements and client sync. The level comes from PuffishSkillsCompat,
 * clamped to 0..70, and is compared with a last-seen level kept in this class's own persistent NBT
 * compound. When the level rises, the tick awards points through ProfessionStatManager, shows
 * title, particle and sound effects, and sends chat messages. On any change it stores the new
 * level and sends a ProfessionSyncPayload. On the first tick with a profession, the last-seen
 * level is seeded and points are granted for every level already reached. Per-profession milestone
 * tables drive both the announcements and the public query methods.
 */
package com.peldetra.blueprint.player;

import com.peldetra.blueprint.compat.PuffishSkillsCompat;
import com.peldetra.blueprint.network.ProfessionSyncPayload;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ProfessionProgressionManager {
    private static final int MAX_PROFESSION_LEVEL = 70;
    private static final String ROOT_TAG = "blueprint_profession_progression";
    private static final String LAST_LEVEL_TAG = "last_level";

    private ProfessionProgressionManager() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player copies are skipped, so points and messages come only from the server.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        if (profession == null) {
            return;
        }

        // This has to run before lastLevel is read: without it, a missing tag reads as 0 and the
        // player's whole current level would be announced as a fresh level-up.
        initializeIfNeeded(player, profession);

        int currentLevel = getProfessionLevel(player, profession);
        CompoundTag progressState = getProgressTag(player);
        int lastLevel = progressState.getInt(LAST_LEVEL_TAG);
        // This runs on every tick, even when the level is unchanged, so the category's extra
        // points are corrected again whenever something else alters them.
        syncCategoryPointBudget(player, profession, currentLevel);
        if (currentLevel == lastLevel) {
            return;
        }

        if (currentLevel > lastLevel) {
            // Points cover only the levels gained: going from 9 to 11 pays level 10 (1 plus the
            // tenth-level bonus) and level 11 (1), giving 3.
            int pointsAwarded = awardLevelPoints(player, lastLevel, currentLevel);
            progressState.putInt(LAST_LEVEL_TAG, currentLevel);
            celebrateLevelUp(player, profession, currentLevel);
            player.sendSystemMessage(Component.translatable(
                    "message.blueprint.profession.level_up",
                    profession.displayName(),
                    currentLevel
            ));
            if (pointsAwarded > 0) {
                player.sendSystemMessage(Component.translatable(
                        "message.blueprint.profession.stat_points",
                        pointsAwarded,
                        ProfessionStatManager.getUnspentPoints(player)
                ));
            }

            // Only milestones above the old level and at or below the new one are announced, so a
            // jump from 9 to 21 announces those at 10 and 20.
            for (ProfessionMilestone milestone : getNewlyUnlockedMilestones(profession, lastLevel, currentLevel)) {
                player.sendSystemMessage(Component.translatable(
                        "message.blueprint.profession.milestone",
                        milestone.level(),
                        Component.translatable(skillTranslationKey(profession, milestone.skillId()))
                ));
            }

            player.sendSystemMessage(Component.translatable(
                    "message.blueprint.profession.passive_summary",
                    describePassives(player, profession, currentLevel)
            ));
        } else {
            // A drop only lowers the stored level, with no points removed and no effects. A later
            // rise is then measured from this lower level and pays those levels again.
            progressState.putInt(LAST_LEVEL_TAG, currentLevel);
        }

        // The payload is sent after both rises and drops, so the client sees the clamped level and
        // current stats.
        sync(player, profession, currentLevel);
    }

    /**
     * With no profession, the payload carries an empty id, level 0, 0 unspent points and an empty
     * stat map. The LinkedHashMap keeps the order in which getAllocatedStats yields the stats.
     */
    public static ProfessionSyncPayload createSyncPayload(ServerPlayer player) {
        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        int level = profession == null ? 0 : getProfessionLevel(player, profession);
        Map<String, Integer> stats = new LinkedHashMap<>();

        if (profession != null) {
            ProfessionStatManager.getAllocatedStats(player, profession).forEach((stat, value) -> stats.put(stat.id(), value));
        }

        return new ProfessionSyncPayload(
                profession == null ? "" : profession.id(),
                level,
                profession == null ? 0 : ProfessionStatManager.getUnspentPoints(player),
                stats
        );
    }

    /**
     * Builds one text line: a part for each stat with a positive value, then a part for unspent
     * points if there are any, joined by " / ". It returns "-" for no profession, level 0 or
     * below, or when no part was added.
     */
    public static String describePassives(ServerPlayer player, ProfessionManager.Profession profession, int level) {
        if (profession == null || level <= 0) {
            return "-";
        }

        StringBuilder builder = new StringBuilder();
        Map<ProfessionStatManager.ProfessionStat, Integer> stats = ProfessionStatManager.getAllocatedStats(player, profession);
        for (Map.Entry<ProfessionStatManager.ProfessionStat, Integer> entry : stats.entrySet()) {
            if (entry.getValue() <= 0) {
                continue;
            }
            appendSeparator(builder);
            // getString resolves the translation on the server, so the client receives finished
            // text rather than a translation key.
            builder.append(Component.translatable("text.blueprint.stat_summary", Component.translatable(entry.getKey().translationKey()), entry.getValue()).getString());
        }

        if (ProfessionStatManager.getUnspentPoints(player) > 0) {
            appendSeparator(builder);
            builder.append(Component.translatable("text.blueprint.stat_summary_points", ProfessionStatManager.getUnspentPoints(player)).getString());
        }

        return builder.length() == 0 ? "-" : builder.toString();
    }

    /**
     * Returns the skill ids of milestones at or below the level, in table order; level 0 gives an
     * empty list because every table starts at 1.
     */
    public static List<String> getUnlockedMilestones(ProfessionManager.Profession profession, int level) {
        return ProfessionMilestones.forProfession(profession).stream()
                .filter(milestone -> level >= milestone.level())
                .map(ProfessionMilestone::skillId)
                .toList();
    }

    public static int getMilestoneCount(ProfessionManager.Profession profession) {
        return ProfessionMilestones.forProfession(profession).size();
    }

    /**
     * Scanning from the end of the ascending table finds the highest milestone reached: WARRIOR at
     * level 25 gives battle_rhythm, and any level below 1 gives "".
     */
    public static String getLatestUnlockedMilestone(ProfessionManager.Profession profession, int level) {
        List<ProfessionMilestone> milestones = ProfessionMilestones.forProfession(profession);
        for (int i = milestones.size() - 1; i >= 0; i--) {
            ProfessionMilestone milestone = milestones.get(i);
            if (level >= milestone.level()) {
                return milestone.skillId();
            }
        }

        return "";
    }

    /**
     * Returns the first milestone strictly above the level, e.g. 10 gives 20 and 0 gives 1. It
     * returns -1 from level 70 onward, since 70 is the last entry in every table.
     */
    public static int getNextMilestoneLevel(ProfessionManager.Profession profession, int level) {
        for (ProfessionMilestone milestone : ProfessionMilestones.forProfession(profession)) {
            if (level < milestone.level()) {
                return milestone.level();
            }
        }

        return -1;
    }

    /**
     * Uses the same search as getNextMilestoneLevel but returns the skill id, or "" once no
     * milestone remains.
     */
    public static String getNextMilestoneSkillId(ProfessionManager.Profession profession, int level) {
        for (ProfessionMilestone milestone : ProfessionMilestones.forProfession(profession)) {
            if (level < milestone.level()) {
                return milestone.skillId();
            }
        }

        return "";
    }

    private static int getProfessionLevel(ServerPlayer player, ProfessionManager.Profession profession) {
        OptionalInt categoryLevel = PuffishSkillsCompat.getCategoryLevel(player, profession.categoryId());
        // An absent category level counts as 0, and a reported 85 is clamped to 70, so every
        // caller works within 0..70.
        return Math.max(0, Math.min(MAX_PROFESSION_LEVEL, categoryLevel.orElse(0)));
    }

    private static CompoundTag getProgressTag(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData();
        if (!persisted.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            persisted.put(ROOT_TAG, new CompoundTag());
        }
        return persisted.getCompound(ROOT_TAG);
    }

    private static void sync(ServerPlayer player, ProfessionManager.Profession profession, int level) {
        PacketDistributor.sendToPlayer(player, createSyncPayload(player));
    }

    /**
     * The range excludes previousLevel and includes newLevel, so a milestone already announced at
     * the old level is not repeated.
     */
    private static List<ProfessionMilestone> getNewlyUnlockedMilestones(ProfessionManager.Profession profession, int previousLevel, int newLevel) {
        return ProfessionMilestones.forProfession(profession).stream()
                .filter(milestone -> milestone.level() > previousLevel && milestone.level() <= newLevel)
                .toList();
    }

    private static void appendSeparator(StringBuilder builder) {
        if (builder.length() > 0) {
            builder.append(" / ");
        }
    }

    private static String skillTranslationKey(ProfessionManager.Profession profession, String skillId) {
        return "skill.blueprint." + profession.id() + "." + skillId;
    }

    private static void initializeIfNeeded(ServerPlayer player, ProfessionManager.Profession profession) {
        if (!(player.level() instanceof ServerLevel) || profession == null) {
            return;
        }

        CompoundTag progressState = getProgressTag(player);
        // The presence of the key alone marks the player as seeded, whatever its type or value.
        if (progressState.contains(LAST_LEVEL_TAG)) {
            return;
        }

        int currentLevel = getProfessionLevel(player, profession);
        if (currentLevel > 0) {
            // A player already at level 25 when first seen receives 25 points plus bonuses at 10
            // and 20, giving 27.
            ProfessionStatManager.addUnspentPoints(player, totalPointsForRange(1, currentLevel));
        }
        progressState.putInt(LAST_LEVEL_TAG, currentLevel);
        syncCategoryPointBudget(player, profession, currentLevel);
        sync(player, profession, currentLevel);
    }

    private static int awardLevelPoints(ServerPlayer player, int previousLevel, int newLevel) {
        // The range starts at previousLevel + 1 so the level already paid for is not counted
        // again.
        int total = totalPointsForRange(previousLevel + 1, newLevel);
        ProfessionStatManager.addUnspentPoints(player, total);
        return total;
    }

    // One point per level, plus a bonus point on every tenth level.
    private static int totalPointsForRange(int startLevelInclusive, int endLevelInclusive) {
        int total = 0;
        // The Math.max clamp makes level 0 earn nothing. When start is above end the loop never
        // runs and the total is 0, which is how an unchanged level pays nothing.
        for (int level = Math.max(1, startLevelInclusive); level <= endLevelInclusive; level++) {
            total += 1;
            if (level % 10 == 0) {
                total += 1;
            }
        }
        return total;
    }

    // Adjusts the category's extra points so its total is at least one plus a point per ten levels, never below what is already spent.
    private static void syncCategoryPointBudget(ServerPlayer player, ProfessionManager.Profession profession, int level) {
        if (profession == null) {
            return;
        }

        // The budget is 1 for levels 0 to 9, 2 for 10 to 19, and 8 at level 70.
        int desiredBudget = 1 + (Math.max(0, level / 10));
        // When the compat layer reports nothing, spent and total default to the budget and extra
        // defaults to 0, so the result matches the budget. For example, level 25 gives a budget of
        // 3; with total 5 and extra 2, the base is 3, and with 1 point spent the extra becomes
        // max(1, 3) - 3 = 0. With 4 points spent it becomes 1.
        int spentPoints = PuffishSkillsCompat.getCategorySpentPoints(player, profession.categoryId()).orElse(desiredBudget);
        int totalPoints = PuffishSkillsCompat.getCategoryPointsTotal(player, profession.categoryId()).orElse(desiredBudget);
        int extraPoints = PuffishSkillsCompat.getCategoryExtraPoints(player, profession.categoryId()).orElse(0);
        int basePoints = totalPoints - extraPoints;
        int finalExtra = Math.max(spentPoints, desiredBudget) - basePoints;
        // The extra points are written only when they differ, so a steady state makes no set call
        // on each tick.
        if (finalExtra != extraPoints) {
            PuffishSkillsCompat.setCategoryExtraPoints(player, profession.categoryId(), finalExtra);
        }
    }

    private static void celebrateLevelUp(ServerPlayer player, ProfessionManager.Profession profession, int level) {
        if (!(player.level() instanceof ServerLevel serverLevel) || profession == null) {
            return;
        }

        // The arguments are the fade-in, stay and fade-out times in ticks; the animation packet is
        // sent before the title text so the text uses these timings.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 35, 18));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("title.blueprint.profession_level_up")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable(
                "title.blueprint.profession_level_up.detail",
                profession.displayName(),
                level
        )));

        // The call spawns 18 particles one block above the player's feet, spread by the given x, y
        // and z offsets, with the final value as their speed.
        serverLevel.sendParticles(
                ParticleTypes.TOTEM_OF_UNDYING,
                player.getX(),
                player.getY() + 1.0D,
                player.getZ(),
                18,
                0.4D,
                0.55D,
                0.4D,
                0.05D
        );
        serverLevel.sendParticles(
                ParticleTypes.ENCHANT,
                player.getX(),
                player.getY() + 1.0D,
                player.getZ(),
                22,
                0.5D,
                0.7D,
                0.5D,
                0.08D
        );
        // The null player argument makes the sound play for all nearby players, the levelling
        // player included.
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.85F, 1.05F);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.45F, 1.3F);
    }

    private record ProfessionMilestone(int level, String skillId) {
    }

    /**
     * Every table lists eight milestones, at level 1 and then every tenth level up to 70, in
     * ascending order. getLatestUnlockedMilestone and both next-milestone lookups rely on that
     * order. Each skill id is combined with the profession id in skillTranslationKey.
     */
    private static final class ProfessionMilestones {
        private static List<ProfessionMilestone> forProfession(ProfessionManager.Profession profession) {
            if (profession == null) {
                return List.of();
            }

            // The switch expression has no default, so it must cover every Profession constant;
            // adding a constant without a case here stops the code from compiling.
            return switch (profession) {
                case WARRIOR -> List.of(
                        new ProfessionMilestone(1, "combat_oath"),
                        new ProfessionMilestone(10, "guard_breaker"),
                        new ProfessionMilestone(20, "battle_rhythm"),
                        new ProfessionMilestone(30, "last_stand"),
                        new ProfessionMilestone(40, "earthshaker"),
                        new ProfessionMilestone(50, "warlords_bearing"),
                        new ProfessionMilestone(60, "unbroken_line"),
                        new ProfessionMilestone(70, "finishing_march")
                );
                case ASSASSIN -> List.of(
                        new ProfessionMilestone(1, "shadow_oath"),
                        new ProfessionMilestone(10, "silent_step"),
                        new ProfessionMilestone(20, "weakpoint_study"),
                        new ProfessionMilestone(30, "poison_edge"),
                        new ProfessionMilestone(40, "execution_window"),
                        new ProfessionMilestone(50, "veil_of_night"),
                        new ProfessionMilestone(60, "bloodrush"),
                        new ProfessionMilestone(70, "toxic_pursuit")
                );
                case RANGER -> List.of(
                        new ProfessionMilestone(1, "tracker_oath"),
                        new ProfessionMilestone(10, "steady_draw"),
                        new ProfessionMilestone(20, "hunter_mark"),
                        new ProfessionMilestone(30, "fieldcraft"),
                        new ProfessionMilestone(40, "volley_command"),
                        new ProfessionMilestone(50, "eagles_focus"),
                        new ProfessionMilestone(60, "skirmisher_stride"),
                        new ProfessionMilestone(70, "relentless_barrage")
                );
                case MAGE -> List.of(
                        new ProfessionMilestone(1, "arcane_oath"),
                        new ProfessionMilestone(10, "mana_weaving"),
                        new ProfessionMilestone(20, "elemental_attunement"),
                        new ProfessionMilestone(30, "sigil_memory"),
                        new ProfessionMilestone(40, "spell_burst"),
                        new ProfessionMilestone(50, "astral_reservoir"),
                        new ProfessionMilestone(60, "arcane_aegis"),
                        new ProfessionMilestone(70, "phase_step")
                );
                case PALADIN -> List.of(
                        new ProfessionMilestone(1, "sacred_oath"),
                        new ProfessionMilestone(10, "blessed_plate"),
                        new ProfessionMilestone(20, "smite_discipline"),
                        new ProfessionMilestone(30, "guardian_aura"),
                        new ProfessionMilestone(40, "radiant_charge"),
                        new ProfessionMilestone(50, "saints_vow"),
                        new ProfessionMilestone(60, "consecrated_guard"),
                        new ProfessionMilestone(70, "bulwark_of_faith")
                );
                case PRIEST -> List.of(
                        new ProfessionMilestone(1, "grace_oath"),
                        new ProfessionMilestone(10, "restoration"),
                        new ProfessionMilestone(20, "benediction"),
                        new ProfessionMilestone(30, "purification"),
                        new ProfessionMilestone(40, "miracle_thread"),
                        new ProfessionMilestone(50, "divine_conduit"),
                        new ProfessionMilestone(60, "sanctuary"),
                        new ProfessionMilestone(70, "resurgent_hymn")
                );
                case LIFE_ARTISAN -> List.of(
                        new ProfessionMilestone(1, "basic_processing"),
                        new ProfessionMilestone(10, "salt_and_smoke"),
                        new ProfessionMilestone(20, "butchering"),
                        new ProfessionMilestone(30, "ore_survey"),
                        new ProfessionMilestone(40, "metal_parts"),
                        new ProfessionMilestone(50, "rpg_fieldcraft"),
                        new ProfessionMilestone(60, "patient_hands"),
                        new ProfessionMilestone(70, "careful_packaging")
                );
                case SMITHING -> List.of(
                        new ProfessionMilestone(1, "apprentice"),
                        new ProfessionMilestone(10, "forgework"),
                        new ProfessionMilestone(20, "armorsmith"),
                        new ProfessionMilestone(30, "masterwork"),
                        new ProfessionMilestone(40, "tempered_core"),
                        new ProfessionMilestone(50, "bastion_plating"),
                        new ProfessionMilestone(60, "warsteel_edge"),
                        new ProfessionMilestone(70, "siege_foundry")
                );
            };
        }
    }
}
