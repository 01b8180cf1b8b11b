/*
 * Passes recipe lookups for a workstation type to ArtisanRecipeManager, which loads recipes on
 * first use.
 */
package com.peldetra.blueprint.artisan;

import java.util.List;

public final class ArtisanRecipeCatalog {
    private ArtisanRecipeCatalog() {
    }

    public static List<ArtisanRecipeEntry> getRecipes(ArtisanWorkstationType type) {
        return ArtisanRecipeManager.getRecipes(type);
    }
}
