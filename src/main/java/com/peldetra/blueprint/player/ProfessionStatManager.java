/*
 * Keeps each player's profession stat points in a compound stored under the player's persistent
 * data. The compound holds a pool of unspent points plus one integer per stat, keyed by the stat's
 * id. addUnspentPoints fills the pool, and allocatePoint moves one point from the pool into a stat
 * once the chosen profession allows that stat and its cap is not yet reached. Reads clamp negative
 * values to 0, and getAllocatedPoints also clamps to the current profession's cap, so points
 * stored under an earlier profession are kept but not counted. maxPointsFor and getAllowedStats
 * hold the per-profession tables that drive these checks.
 */
package com.peldetra.blueprint.player;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class ProfessionStatManager {
    /**
     * Key of the stats compound in persistent data; ProfessionSyncHandler lists the same key so
     * the compound is copied when the player entity is cloned.
     */
    private static final String ROOT_TAG = "blueprint_profession_stats";
    /**
     * Shares the compound with the per-stat entries, which are keyed by ProfessionStat ids; none
     * of those ids equals this key.
     */
    private static final String POINTS_TAG = "unspent_points";

    private ProfessionStatManager() {
    }

    public static int getUnspentPoints(ServerPlayer player) {
        // A missing key reads as 0, and negative stored values are reported as 0; calling this
        // also creates an empty stats compound if none exists.
        return Math.max(0, getDataTag(player).getInt(POINTS_TAG));
    }

    public static void addUnspentPoints(ServerPlayer player, int amount) {
        // Zero and negative amounts are ignored, so this method can only grow the pool.
        if (amount <= 0) {
            return;
        }
        CompoundTag data = getDataTag(player);
        data.putInt(POINTS_TAG, Math.max(0, data.getInt(POINTS_TAG)) + amount);
    }

    /**
     * Checks run in order: a profession is chosen, the stat is allowed for it, the pool is not
     * empty, and the raw stored value is below the cap; only then is one point moved. Example: a
     * SMITHING player with FOCUS stored at 17 (cap 18) and 3 unspent ends at FOCUS 18 and 2
     * unspent, and the next call returns false because 18 >= 18.
     */
    public static boolean allocatePoint(ServerPlayer player, ProfessionStat stat) {
        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        if (profession == null || stat == null) {
            return false;
        }
        if (!getAllowedStats(profession).contains(stat) || getUnspentPoints(player) <= 0) {
            return false;
        }
        if (isAtCap(profession, stat, getStoredPoints(player, stat))) {
            return false;
        }

        CompoundTag data = getDataTag(player);
        // Both values are re-read from NBT at write time; the earlier pool check guarantees the
        // new pool value is at least 0.
        data.putInt(POINTS_TAG, getUnspentPoints(player) - 1);
        data.putInt(stat.id(), getStoredPoints(player, stat) + 1);
        return true;
    }

    /**
     * Resolves the player's chosen profession and delegates, so with no profession the raw stored
     * value comes back uncapped.
     */
    public static int getAllocatedPoints(ServerPlayer player, ProfessionStat stat) {
        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        return getAllocatedPoints(player, profession, stat);
    }

    /**
     * Stored points above the cap, for example after switching profession, stay in NBT but are not
     * counted. With no profession the raw stored value is returned, and a null stat gives 0.
     */
    public static int getAllocatedPoints(ServerPlayer player, ProfessionManager.Profession profession, ProfessionStat stat) {
        int stored = stat == null ? 0 : getStoredPoints(player, stat);
        if (profession == null || stat == null) {
            return stored;
        }
        // Example: VITALITY stored at 20 after switching to MAGE (cap 16) reports 16, while the
        // NBT still holds 20.
        return Math.min(stored, maxPointsFor(profession, stat));
    }

    /**
     * Entries follow the order of getAllowedStats because of the LinkedHashMap; a null profession
     * yields an empty map.
     */
    public static Map<ProfessionStat, Integer> getAllocatedStats(ServerPlayer player, ProfessionManager.Profession profession) {
        Map<ProfessionStat, Integer> values = new LinkedHashMap<>();
        for (ProfessionStat stat : getAllowedStats(profession)) {
            values.put(stat, getAllocatedPoints(player, profession, stat));
        }
        return values;
    }

    /**
     * A stat the profession does not use has a cap of 0, so any non-negative count is already at
     * cap; the same holds for a null profession or stat.
     */
    public static boolean isAtCap(ProfessionManager.Profession profession, ProfessionStat stat, int currentPoints) {
        return currentPoints >= maxPointsFor(profession, stat);
    }

    public static int maxPointsFor(ProfessionManager.Profession profession, ProfessionStat stat) {
        if (profession == null || stat == null) {
            return 0;
        }

        // The inner switch expressions without a default arm list every profession, so Java
        // requires a new Profession constant to be added to the VITALITY, AGILITY and GUARD arms
        // and to getAllowedStats before the code compiles; the arms with default give 0 to
        // professions that do not use the stat.
        return switch (stat) {
            case VITALITY -> switch (profession) {
                case WARRIOR -> 24;
                case PALADIN -> 22;
                case PRIEST, SMITHING -> 20;
                case RANGER, LIFE_ARTISAN -> 18;
                case ASSASSIN, MAGE -> 16;
            };
            case POWER -> switch (profession) {
                case WARRIOR, PRIEST, PALADIN -> 18;
                case RANGER, MAGE -> 20;
                case ASSASSIN -> 22;
                default -> 0;
            };
            case AGILITY -> switch (profession) {
                case WARRIOR, PRIEST, PALADIN, SMITHING -> 14;
                case MAGE, LIFE_ARTISAN -> 16;
                case ASSASSIN, RANGER -> 18;
            };
            case GUARD -> switch (profession) {
                case WARRIOR -> 29;
                case PALADIN -> 32;
                case RANGER -> 30;
                case ASSASSIN -> 31;
                case MAGE, PRIEST -> 28;
                case LIFE_ARTISAN -> 12;
                case SMITHING -> 14;
            };
            case MASTERY -> switch (profession) {
                case WARRIOR, PALADIN -> 20;
                case ASSASSIN, RANGER -> 18;
                case MAGE, PRIEST -> 22;
                default -> 0;
            };
            case EFFICIENCY -> switch (profession) {
                case LIFE_ARTISAN -> 15;
                case SMITHING -> 17;
                default -> 0;
            };
            case YIELD -> switch (profession) {
                case LIFE_ARTISAN -> 18;
                default -> 0;
            };
            case FOCUS -> switch (profession) {
                case SMITHING -> 18;
                default -> 0;
            };
        };
    }

    /**
     * Returns an immutable list of five stats per profession; this order is the order used by
     * getAllocatedStats.
     */
    public static List<ProfessionStat> getAllowedStats(ProfessionManager.Profession profession) {
        if (profession == null) {
            return List.of();
        }

        return switch (profession) {
            case WARRIOR, ASSASSIN, RANGER, MAGE, PRIEST, PALADIN -> List.of(
                    ProfessionStat.VITALITY,
                    ProfessionStat.POWER,
                    ProfessionStat.AGILITY,
                    ProfessionStat.GUARD,
                    ProfessionStat.MASTERY
            );
            case LIFE_ARTISAN -> List.of(
                    ProfessionStat.VITALITY,
                    ProfessionStat.AGILITY,
                    ProfessionStat.GUARD,
                    ProfessionStat.EFFICIENCY,
                    ProfessionStat.YIELD
            );
            case SMITHING -> List.of(
                    ProfessionStat.VITALITY,
                    ProfessionStat.AGILITY,
                    ProfessionStat.GUARD,
                    ProfessionStat.EFFICIENCY,
                    ProfessionStat.FOCUS
            );
        };
    }

    /**
     * Drops the whole compound, so both allocated stats and the unspent pool are gone; the next
     * read recreates an empty compound.
     */
    public static void reset(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        persistent.remove(ROOT_TAG);
    }

    // Creates the stats compound on first access so callers can write to it directly
    private static CompoundTag getDataTag(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // A value under the key that is not a compound is replaced with an empty compound rather
        // than read.
        if (!persistent.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            persistent.put(ROOT_TAG, new CompoundTag());
        }
        return persistent.getCompound(ROOT_TAG);
    }

    private static int getStoredPoints(ServerPlayer player, ProfessionStat stat) {
        // Negative stored values are treated as 0, so allocatePoint writes at least 1 after such a
        // value.
        return Math.max(0, getDataTag(player).getInt(stat.id()));
    }

    /**
     * Each id is both the NBT key under the stats compound and the suffix of the translation key,
     * e.g. FOCUS uses "focus" and "stat.blueprint.focus".
     */
    public enum ProfessionStat {
        VITALITY("vitality"),
        POWER("power"),
        AGILITY("agility"),
        GUARD("guard"),
        MASTERY("mastery"),
        EFFICIENCY("efficiency"),
        YIELD("yield"),
        FOCUS("focus");

        private final String id;

        ProfessionStat(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        public String translationKey() {
            return "stat.blueprint." + this.id;
        }

        /**
         * Linear scan with a case-sensitive match; an unknown or null id returns null.
         */
        public static ProfessionStat byId(String id) {
            for (ProfessionStat stat : values()) {
                if (stat.id.equals(id)) {
                    return stat;
                }
            }
            return null;
        }
    }
}
