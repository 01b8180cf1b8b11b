/*
 * Holds one loaded artisan recipe: output, ingredients, optional skill requirement and craft time
 * in ticks.
 */
package com.peldetra.blueprint.artisan;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ArtisanRecipeEntry(
        String id,
        ItemStack result,
        List<ItemStack> ingredients,
        String requiredSkillId,
        String requiredSkillNameKey,
        int craftTimeTicks
) {
    /**
     * A null, empty or whitespace-only skill id means no skill is needed.
     */
    public boolean requiresSkill() {
        return requiredSkillId != null && !requiredSkillId.isBlank();
    }
}
