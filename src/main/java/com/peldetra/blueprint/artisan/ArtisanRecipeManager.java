/*
 * Loads artisan recipes from JSON resources on the classpath and groups them by workstation type.
 * An index file lists recipe names, and each name is read as its own JSON file, parsed into an
 * entry and filed under the workstation it names. All state is a static map plus a loaded flag;
 * getRecipes triggers the first load through ensureLoaded, and reloadBuiltinRecipes rebuilds the
 * map. Bad index entries, unreadable files and invalid recipes are skipped with a warning rather
 * than ending the load.
 */
package com.peldetra.blueprint.artisan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArtisanRecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ArtisanRecipeManager.class);
    private static final String RECIPE_ROOT = "data/blueprint/artisan_recipes/";
    private static final String RECIPE_INDEX_PATH = RECIPE_ROOT + "_index.json";
    /**
     * EnumMap keyed by workstation type, written only inside the synchronized methods.
     */
    private static final Map<ArtisanWorkstationType, List<ArtisanRecipeEntry>> RECIPES_BY_TYPE = new EnumMap<>(ArtisanWorkstationType.class);

    /**
     * Set after any load attempt, even one that found no index, so later lookups do not read the
     * classpath again.
     */
    private static boolean loaded;

    private ArtisanRecipeManager() {
    }

    public static synchronized void ensureLoaded() {
        if (!loaded) {
            reloadBuiltinRecipes();
        }
    }

    /**
     * Every type gets a fresh empty list first, so lookups here and in getRecipes always
     * find a list. Lists handed out before a reload keep the old contents.
     */
    public static synchronized void reloadBuiltinRecipes() {
        RECIPES_BY_TYPE.clear();
        for (ArtisanWorkstationType type : ArtisanWorkstationType.values()) {
            RECIPES_BY_TYPE.put(type, new ArrayList<>());
        }

        JsonObject indexJson = readClasspathJsonObject(RECIPE_INDEX_PATH);
        if (indexJson == null || !indexJson.has("recipes")) {
            LOGGER.warn("Artisan recipe index is missing or invalid: {}", RECIPE_INDEX_PATH);
            loaded = true;
            return;
        }

        JsonArray recipes = indexJson.getAsJsonArray("recipes");
        for (JsonElement element : recipes) {
            // Objects, arrays and JSON nulls in the list are skipped; only primitives are taken as
            // names.
            if (!element.isJsonPrimitive()) {
                continue;
            }
            String recipeName = element.getAsString();
            // A name such as iron_blade is read from
            // data/blueprint/artisan_recipes/iron_blade.json.
            JsonObject recipeJson = readClasspathJsonObject(RECIPE_ROOT + recipeName + ".json");
            if (recipeJson == null) {
                LOGGER.warn("Failed to read artisan recipe file: {}", recipeName);
                continue;
            }

            ArtisanRecipeRecord record;
            try {
                record = parseRecipe(recipeName, recipeJson);
            } catch (RuntimeException exception) {
                // A value of the wrong type, such as a count that is not a number, skips the recipe.
                record = null;
            }
            if (record == null) {
                LOGGER.warn("Skipping invalid artisan recipe: {}", recipeName);
                continue;
            }
            // The get cannot return null here because every type was given a list above.
            RECIPES_BY_TYPE.get(record.type()).add(record.entry());
        }

        loaded = true;
        // The logged count is the number of map keys, which equals the number of workstation
        // types, not recipes.
        LOGGER.info("Loaded artisan recipes for {} workstation types", RECIPES_BY_TYPE.size());
    }

    public static List<ArtisanRecipeEntry> getRecipes(ArtisanWorkstationType type) {
        ensureLoaded();
        // A type with no map entry, including null, gets an empty list; the returned view is
        // read-only.
        return Collections.unmodifiableList(RECIPES_BY_TYPE.getOrDefault(type, List.of()));
    }

    /**
     * Returns null for a missing required field, an unknown workstation, an empty result or no
     * usable ingredient; a JSON value of the wrong type throws instead, and the caller catches it.
     */
    private static ArtisanRecipeRecord parseRecipe(String recipeName, JsonObject json) {
        if (!json.has("workstation") || !json.has("result_item") || !json.has("ingredients")) {
            return null;
        }

        ArtisanWorkstationType type;
        try {
            // Case is ignored, so "smithing" becomes SMITHING; an unknown name makes valueOf throw
            // and the recipe is rejected.
            type = ArtisanWorkstationType.valueOf(json.get("workstation").getAsString().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return null;
        }

        // result_count defaults to 1; a count of 0 or less, or an unknown item, leaves the stack
        // empty.
        ItemStack result = createStack(json.get("result_item").getAsString(), json.has("result_count") ? json.get("result_count").getAsInt() : 1);
        if (result.isEmpty()) {
            return null;
        }

        List<ItemStack> ingredients = new ArrayList<>();
        JsonArray ingredientsArray = json.getAsJsonArray("ingredients");
        // Bad ingredient entries are dropped one at a time: in
        // [{"item":"minecraft:stick","count":2},{"item":"minecraft:stick"}] only the first is
        // kept, since the second has no count.
        for (JsonElement ingredientElement : ingredientsArray) {
            if (!ingredientElement.isJsonObject()) {
                continue;
            }
            JsonObject ingredientObj = ingredientElement.getAsJsonObject();
            if (!ingredientObj.has("item") || !ingredientObj.has("count")) {
                continue;
            }
            ItemStack ingredient = createStack(ingredientObj.get("item").getAsString(), ingredientObj.get("count").getAsInt());
            if (!ingredient.isEmpty()) {
                ingredients.add(ingredient);
            }
        }
        if (ingredients.isEmpty()) {
            return null;
        }

        String requiredSkillId = json.has("required_skill_id") ? json.get("required_skill_id").getAsString() : null;
        String requiredSkillNameKey = json.has("required_skill_name_key") ? json.get("required_skill_name_key").getAsString() : null;
        // Defaults to 100 ticks; the Math.max below raises 0 or -5 to 1, so a craft takes at least
        // one tick.
        int craftTimeTicks = json.has("craft_time_ticks") ? json.get("craft_time_ticks").getAsInt() : 100;

        ArtisanRecipeEntry entry = new ArtisanRecipeEntry(
                recipeName,
                result,
                ingredients,
                requiredSkillId,
                requiredSkillNameKey,
                Math.max(1, craftTimeTicks)
        );
        return new ArtisanRecipeRecord(type, entry);
    }

    /**
     * An empty stack signals failure: an unparseable id, a null or air item, or a count of zero or
     * less.
     */
    private static ItemStack createStack(String itemIdRaw, int count) {
        ResourceLocation itemId;
        try {
            itemId = ResourceLocation.parse(itemIdRaw);
        } catch (Exception ignored) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null || item == Items.AIR || count <= 0) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(item, count);
    }

    /**
     * Returns null when the resource is absent (not logged here), when its top level is not an
     * object, or when reading or parsing fails (logged as an error).
     */
    private static JsonObject readClasspathJsonObject(String path) {
        try (InputStream stream = ArtisanRecipeManager.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                return null;
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            }
        } catch (Exception exception) {
            LOGGER.error("Failed to load artisan json from classpath: {}", path, exception);
            return null;
        }
    }

    /**
     * Carries the workstation type with the entry, since the entry itself does not store it.
     */
    private record ArtisanRecipeRecord(ArtisanWorkstationType type, ArtisanRecipeEntry entry) {
    }
}
