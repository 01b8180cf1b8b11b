package com.peldetra.blueprint.mine;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/**
 * The ore table a mine entrance builds its slots with. Two safe tiers and three outlaw tiers,
 * from the plainest ores to the richest.
 */
public enum MineTier {
    SAFE_BEGINNER,
    SAFE_RARE,
    OUTLAW_LOW,
    OUTLAW_HIGH,
    OUTLAW_PEAK;

    /**
     * The lower-case name, for example "safe_rare". It is what commands take and what saved data
     * stores, so renaming a constant orphans stored entrances.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * For example, "mine_tier.blueprint.outlaw_peak".
     */
    public String translationKey() {
        return "mine_tier.blueprint." + id();
    }

    /**
     * Null or blank input gives empty. Matching ignores case, but surrounding spaces are kept, so
     * " safe_rare" finds nothing.
     */
    public static Optional<MineTier> byId(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }

        String normalized = raw.toLowerCase(Locale.ROOT);
        return Arrays.stream(values())
                .filter(tier -> tier.id().equals(normalized))
                .findFirst();
    }
}
