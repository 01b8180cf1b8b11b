/*
 * Defines blueprint rarity tiers, each with a lowercase id and the chat color used to show it;
 * fromString maps recipe text to a tier.
 */
package com.peldetra.blueprint.recipe;

import net.minecraft.ChatFormatting;

public enum BlueprintRarity {
    COMMON("common", ChatFormatting.WHITE),
    RARE("rare", ChatFormatting.GREEN),
    EPIC("epic", ChatFormatting.DARK_PURPLE),
    LEGENDARY("legendary", ChatFormatting.RED),
    MYTHIC("mythic", ChatFormatting.GOLD),
    ABYSSAL("abyssal", ChatFormatting.DARK_RED);

    private final String id;
    private final ChatFormatting textColor;

    BlueprintRarity(String id, ChatFormatting textColor) {
        this.id = id;
        this.textColor = textColor;
    }

    public String id() {
        return this.id;
    }

    public ChatFormatting textColor() {
        return this.textColor;
    }

    /**
     * Matching ignores case, so "Epic" gives EPIC; null or an unknown value such as "unique" falls
     * back to COMMON instead of failing.
     */
    public static BlueprintRarity fromString(String raw) {
        if (raw != null) {
            for (BlueprintRarity rarity : values()) {
                if (rarity.id.equalsIgnoreCase(raw)) {
                    return rarity;
                }
            }
        }
        return COMMON;
    }
}
