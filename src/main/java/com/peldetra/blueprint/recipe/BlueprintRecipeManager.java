/*
 * Loads blueprint recipe definitions into a static id-keyed map and serves lookups from it. A load
 * first reads the classpath index, whose entries name JSON files under the blueprint data folder,
 * then every JSON file in the game's config/blueprint/blueprints folder, so an external file with
 * an id already loaded replaces that definition. Each public getter triggers a lazy first load,
 * and reloadBuiltinRecipes clears and rebuilds the map. Files that cannot be read or parsed are
 * logged and skipped, so one bad recipe never stops the rest. Parsing applies defaults and clamps
 * numeric fields before building each BlueprintRecipeDefinition.
 */
package com.peldetra.blueprint.recipe;

import com.peldetra.blueprint.item.BlueprintScrollItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BlueprintRecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BlueprintRecipeManager.class);
    private static final String RECIPE_ROOT = "data/blueprint/blueprints/";
    /**
     * Lists recipe names under "recipes"; each name becomes RECIPE_ROOT + name + ".json".
     */
    private static final String RECIPE_INDEX_PATH = "data/blueprint/blueprints/_index.json";
    /**
     * Resolves to <game dir>/config/blueprint/blueprints.
     */
    private static final Path EXTERNAL_RECIPE_DIR = FMLPaths.GAMEDIR.get().resolve("config").resolve("blueprint").resolve("blueprints");
    /**
     * Insertion order is load order; replacing an existing id keeps the entry's original position
     * but swaps its value.
     */
    private static final Map<ResourceLocation, BlueprintRecipeDefinition> RECIPES_BY_ID = new LinkedHashMap<>();
    /**
     * Set only at the end of a full reload, so ensureLoaded runs the load once and later calls
     * return at once.
     */
    private static boolean loaded = false;

    private BlueprintRecipeManager() {
    }

    public static synchronized void ensureLoaded() {
        if (!loaded) {
            reloadBuiltinRecipes();
        }
    }

    public static synchronized void reloadBuiltinRecipes() {
        // Clearing first means recipes removed from disk disappear on reload instead of lingering.
        RECIPES_BY_ID.clear();
        loadClasspathIndexedRecipes();
        loadExternalRecipes();
        loaded = true;
        LOGGER.info("Loaded {} blueprint recipe definitions (classpath + external)", RECIPES_BY_ID.size());
    }

    public static Optional<BlueprintRecipeDefinition> getRecipe(ResourceLocation id) {
        ensureLoaded();
        return Optional.ofNullable(RECIPES_BY_ID.get(id));
    }

    /**
     * The definition comes from the stack itself through BlueprintScrollItem, not from the map;
     * the load still runs first.
     */
    public static Optional<BlueprintRecipeDefinition> getRecipeForBlueprint(ItemStack blueprintStack) {
        ensureLoaded();
        Optional<BlueprintRecipeDefinition> fromStack = BlueprintScrollItem.getDefinition(blueprintStack);
        if (fromStack.isPresent()) {
            return fromStack;
        }
        return Optional.empty();
    }

    public static boolean isBlueprintItem(ItemStack stack) {
        ensureLoaded();
        return BlueprintScrollItem.isBlueprintStack(stack);
    }

    public static Collection<BlueprintRecipeDefinition> getAllRecipes() {
        ensureLoaded();
        // A read-only view of the live map, so it reflects later reloads and cannot be modified
        // through it.
        return Collections.unmodifiableCollection(RECIPES_BY_ID.values());
    }

    private static void loadClasspathIndexedRecipes() {
        JsonObject indexJson = readClasspathJsonObject(RECIPE_INDEX_PATH);
        // With no usable index no classpath recipes load, but external recipes are still read
        // afterwards.
        if (indexJson == null || !indexJson.has("recipes")) {
            LOGGER.warn("Blueprint recipe index is missing or invalid: {}", RECIPE_INDEX_PATH);
            return;
        }

        JsonArray recipes = indexJson.getAsJsonArray("recipes");
        for (JsonElement element : recipes) {
            // Non-primitive entries are skipped silently; a numeric primitive would be read as its
            // string form.
            if (!element.isJsonPrimitive()) {
                continue;
            }

            String recipeName = element.getAsString();
            String path = RECIPE_ROOT + recipeName + ".json";
            JsonObject recipeJson = readClasspathJsonObject(path);
            if (recipeJson == null) {
                LOGGER.warn("Failed to read blueprint recipe file: {}", path);
                continue;
            }

            // The index name doubles as the default id path and the source of the default display
            // name.
            BlueprintRecipeDefinition definition = parseRecipeOrNull(recipeName, recipeJson);
            if (definition == null) {
                LOGGER.warn("Skipping invalid blueprint recipe: {}", path);
                continue;
            }

            RECIPES_BY_ID.put(definition.id(), definition);
        }
    }

    private static void loadExternalRecipes() {
        try {
            // Creates the folder on first run; an error here or while listing ends the external
            // load, leaving classpath recipes in place.
            Files.createDirectories(EXTERNAL_RECIPE_DIR);
            // The listing order is not defined, so when two external files share an id, whichever
            // is read last wins.
            try (Stream<Path> stream = Files.list(EXTERNAL_RECIPE_DIR)) {
                stream
                        .filter(path -> path.getFileName().toString().endsWith(".json"))
                        .filter(path -> !path.getFileName().toString().equalsIgnoreCase("_index.json"))
                        .forEach(BlueprintRecipeManager::loadExternalRecipeFile);
            }
        } catch (Exception exception) {
            LOGGER.error("Failed to load external blueprint recipes from {}", EXTERNAL_RECIPE_DIR, exception);
        }
    }

    private static void loadExternalRecipeFile(Path path) {
        JsonObject json = readFileJsonObject(path);
        if (json == null) {
            LOGGER.warn("Skipping unreadable external blueprint recipe: {}", path);
            return;
        }

        String fileName = path.getFileName().toString();
        // Drops the 5-character ".json" suffix, e.g. "steel_axe.json" becomes "steel_axe".
        String recipeName = fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - 5) : fileName;
        BlueprintRecipeDefinition definition = parseRecipeOrNull(recipeName, json);
        if (definition == null) {
            LOGGER.warn("Skipping invalid external blueprint recipe: {}", path);
            return;
        }

        RECIPES_BY_ID.put(definition.id(), definition);
    }

    /**
     * A value of the wrong type, such as materials that are not an array or a count that is not a
     * number, skips the recipe instead of ending the load.
     */
    private static BlueprintRecipeDefinition parseRecipeOrNull(String recipeName, JsonObject json) {
        try {
            return parseRecipe(recipeName, json);
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private static BlueprintRecipeDefinition parseRecipe(String recipeName, JsonObject json) {
        // Without "result_item" and "materials" the recipe is rejected; all other keys have
        // defaults.
        if (!json.has("result_item") || !json.has("materials")) {
            return null;
        }

        // Without "id" the id is blueprint:<recipe name>; an unparsable id or result item rejects
        // the recipe.
        ResourceLocation id = json.has("id")
                ? parseResourceLocation(json.get("id").getAsString())
                : ResourceLocation.fromNamespaceAndPath("blueprint", recipeName);
        ResourceLocation resultItemId = parseResourceLocation(json.get("result_item").getAsString());
        if (id == null || resultItemId == null) {
            return null;
        }

        List<BlueprintRecipeDefinition.MaterialRequirement> materials = new ArrayList<>();
        JsonArray materialsArray = json.getAsJsonArray("materials");
        for (JsonElement materialElement : materialsArray) {
            // Non-object entries, entries missing "item" or "count", bad item ids and counts of 0
            // or less are dropped one by one.
            if (!materialElement.isJsonObject()) {
                continue;
            }

            JsonObject materialObj = materialElement.getAsJsonObject();
            if (!materialObj.has("item") || !materialObj.has("count")) {
                continue;
            }

            ResourceLocation itemId = parseResourceLocation(materialObj.get("item").getAsString());
            int count = materialObj.get("count").getAsInt();
            if (itemId != null && count > 0) {
                materials.add(new BlueprintRecipeDefinition.MaterialRequirement(itemId, count));
            }
        }

        // If every material entry was dropped, the whole recipe is rejected.
        if (materials.isEmpty()) {
            return null;
        }

        String displayName = json.has("display_name") ? json.get("display_name").getAsString() : humanizeRecipeName(recipeName);
        BlueprintRarity rarity = BlueprintRarity.fromString(json.has("rarity") ? json.get("rarity").getAsString() : "common");
        int requiredSmithingSkill = json.has("required_smithing_skill") ? json.get("required_smithing_skill").getAsInt() : 0;
        int requiredFatigue = json.has("required_fatigue") ? json.get("required_fatigue").getAsInt() : 0;
        // Craft time defaults to 200 ticks; the clamps below raise negative skill and fatigue to 0
        // and any time below 1 to 1, e.g. -5 ticks becomes 1.
        int craftTimeTicks = json.has("craft_time_ticks") ? json.get("craft_time_ticks").getAsInt() : 200;
        String skillSource = json.has("skill_source") ? json.get("skill_source").getAsString() : "puffish_skills";
        // An unparsable category becomes null rather than rejecting the recipe, which makes
        // usesPuffishSkills return false.
        ResourceLocation puffishCategory = json.has("puffish_category")
                ? parseResourceLocation(json.get("puffish_category").getAsString())
                : ResourceLocation.fromNamespaceAndPath("blueprint", "smithing");

        return new BlueprintRecipeDefinition(
                id,
                displayName,
                rarity,
                resultItemId,
                materials,
                Math.max(requiredSmithingSkill, 0),
                Math.max(requiredFatigue, 0),
                Math.max(craftTimeTicks, 1),
                skillSource,
                puffishCategory
        );
    }

    // Turns "iron-great_sword" into "Iron Great Sword Blueprint"
    private static String humanizeRecipeName(String recipeName) {
        // Empty pieces from repeated separators are skipped, and only the first letter of each
        // piece is raised: "steel__axe" gives "Steel Axe Blueprint", while "iron_SWORD" keeps
        // "SWORD".
        String[] parts = recipeName.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.append(" Blueprint").toString();
    }

    private static JsonObject readClasspathJsonObject(String path) {
        try (InputStream stream = BlueprintRecipeManager.class.getClassLoader().getResourceAsStream(path)) {
            // A missing resource returns null without an error log; read or parse failures are
            // logged and return null, as does JSON whose top level is not an object.
            if (stream == null) {
                return null;
            }

            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            }
        } catch (Exception exception) {
            LOGGER.error("Failed to load blueprint json from classpath: {}", path, exception);
            return null;
        }
    }

    /**
     * Any read or parse failure is logged and returns null; valid JSON that is not an object also
     * returns null.
     */
    private static JsonObject readFileJsonObject(Path path) {
        try (InputStream stream = Files.newInputStream(path);
            InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception exception) {
            LOGGER.error("Failed to load blueprint json from file: {}", path, exception);
            return null;
        }
    }

    private static ResourceLocation parseResourceLocation(String raw) {
        try {
            // Text without a namespace takes the default "minecraft" namespace, e.g. "stone"
            // becomes minecraft:stone; invalid text gives null.
            return ResourceLocation.parse(raw);
        } catch (Exception ignored) {
            return null;
        }
    }
}
