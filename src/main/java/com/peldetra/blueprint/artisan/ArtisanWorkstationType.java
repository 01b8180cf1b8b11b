/*
 * Lists the artisan workstations, each with a translation key for its title and the skill category
 * it uses, parsed into a ResourceLocation when the enum initializes. Recipe JSON names a
 * workstation by its constant name in any case.
 */
package com.peldetra.blueprint.artisan;

import net.minecraft.resources.ResourceLocation;

public enum ArtisanWorkstationType {
    BUTCHER("block.blueprint.butcher_workstation", "blueprint:life_artisan"),
    FIBER("block.blueprint.fiber_workstation", "blueprint:life_artisan"),
    FISHING("block.blueprint.fishing_workstation", "blueprint:life_artisan"),
    MINING("block.blueprint.mining_workstation", "blueprint:life_artisan"),
    SMITHING("block.blueprint.smithing_workstation", "blueprint:smithing");

    private final String titleKey;
    private final ResourceLocation skillCategoryId;

    ArtisanWorkstationType(String titleKey, String skillCategoryId) {
        this.titleKey = titleKey;
        // Because parsing happens here, a malformed id fails enum initialization rather than a
        // later lookup.
        this.skillCategoryId = ResourceLocation.parse(skillCategoryId);
    }

    public String getTitleKey() {
        return titleKey;
    }

    public ResourceLocation getSkillCategoryId() {
        return skillCategoryId;
    }
}
