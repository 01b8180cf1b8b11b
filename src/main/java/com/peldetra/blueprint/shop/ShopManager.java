/*
 * Loads shop definitions from two sources into one map keyed by id, and writes edited shops back
 * to disk. reload clears the state and writes an example config file if it is absent. It then
 * reads the shops listed in a classpath index, and finally every JSON file in
 * config/blueprint/shops. External files load second, so a file with the same id replaces the
 * bundled shop. The public lookups call ensureLoaded, so the first query triggers loading. Parsing
 * is lenient: bad offers are dropped, and a shop with an unknown currency item or no valid offers
 * is skipped.
 */
package com.peldetra.blueprint.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShopManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShopManager.class);
    /**
     * Pretty printing makes saved shop files indented, multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String SHOP_ROOT = "data/blueprint/shops/";
    private static final String SHOP_INDEX_PATH = SHOP_ROOT + "_index.json";
    private static final Path EXTERNAL_SHOP_DIR = FMLPaths.GAMEDIR.get()
            .resolve("config")
            .resolve("blueprint")
            .resolve("shops");
    private static final String DEFAULT_EXTERNAL_SHOP_FILE = "general_store.json";
    /**
     * Written to general_store.json only when that file is missing, so edits to it survive later
     * reloads.
     */
    private static final String DEFAULT_EXTERNAL_SHOP_JSON = """
            {
              "id": "blueprint:general_store",
              "title": "General Store",
              "currency_type": "factionwar_money",
              "buy_offers": [
                { "item": "blueprint:basic_bandage", "count": 1, "price": 2 },
                { "item": "blueprint:dried_rations", "count": 1, "price": 3 },
                { "item": "blueprint:fatigue_relief_potion", "count": 1, "price": 12 }
              ],
              "sell_offers": [
                { "item": "minecraft:rotten_flesh", "count": 8, "price": 1 },
                { "item": "blueprint:blackiron_ingot", "count": 1, "price": 4 },
                { "item": "blueprint:sunfire_crystal", "count": 1, "price": 6 }
              ]
            }
            """;

    /**
     * Insertion order is kept, so getAllShops lists bundled shops in index order and then external
     * files in the order Files.list gives them. An id that is replaced keeps its first position.
     */
    private static final Map<String, ShopDefinition> SHOPS_BY_ID = new LinkedHashMap<>();
    /**
     * The config file each external shop was loaded from, so a save rewrites that file.
     */
    private static final Map<String, Path> EXTERNAL_FILES_BY_ID = new LinkedHashMap<>();
    /**
     * Set by reload and never cleared, so ensureLoaded loads only once unless reload is called
     * directly.
     */
    private static boolean loaded;

    private ShopManager() {
    }

    public static synchronized void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    public static synchronized void reload() {
        // Both maps are cleared together, so a shop removed from disk does not linger and its old
        // file path is not reused.
        SHOPS_BY_ID.clear();
        EXTERNAL_FILES_BY_ID.clear();
        // The example is written before external shops are read, so on a fresh game directory the
        // general store loads in the same reload.
        writeExampleExternalShop();
        loadClasspathIndexedShops();
        loadExternalShops();
        loaded = true;
        LOGGER.info("Loaded {} shop definitions", SHOPS_BY_ID.size());
    }

    /**
     * Gives empty for unknown ids, including the empty id that ShopNpcData returns for untagged
     * entities.
     */
    public static Optional<ShopDefinition> getShop(String id) {
        ensureLoaded();
        return Optional.ofNullable(SHOPS_BY_ID.get(id));
    }

    public static Collection<ShopDefinition> getAllShops() {
        ensureLoaded();
        // The view is read-only but live, so a later reload or saveShop changes what it shows.
        return Collections.unmodifiableCollection(SHOPS_BY_ID.values());
    }

    public static synchronized void saveShop(ShopDefinition definition) {
        ensureLoaded();
        // The in-memory map is updated before the write, so the new definition is served even if
        // writing the file fails.
        SHOPS_BY_ID.put(definition.id(), definition);
        try {
            Files.createDirectories(EXTERNAL_SHOP_DIR);
            // A shop loaded from a config file is written back to that file. Otherwise the file
            // name comes from the id path; for example, "blueprint:general_store" becomes
            // general_store.json. Ids that differ only in namespace map to the same file.
            Path outputPath = EXTERNAL_FILES_BY_ID.getOrDefault(definition.id(), EXTERNAL_SHOP_DIR.resolve(fileNameForShop(definition.id())));
            // toJson uses the same field layout that parseShop reads, so the saved file loads back
            // as the same shop on the next reload.
            Files.writeString(outputPath, GSON.toJson(toJson(definition)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Failed to save shop definition {}", definition.id(), e);
        }
    }

    private static void writeExampleExternalShop() {
        try {
            Files.createDirectories(EXTERNAL_SHOP_DIR);
            Path target = EXTERNAL_SHOP_DIR.resolve(DEFAULT_EXTERNAL_SHOP_FILE);
            if (Files.notExists(target)) {
                Files.writeString(
                        target,
                        DEFAULT_EXTERNAL_SHOP_JSON,
                        StandardCharsets.UTF_8
                );
            }
        } catch (Exception e) {
            LOGGER.error("Failed to prepare example shop config at {}", EXTERNAL_SHOP_DIR, e);
        }
    }

    private static void loadClasspathIndexedShops() {
        JsonObject indexJson = readClasspathJsonObject(SHOP_INDEX_PATH);
        // A missing index means no bundled shops, but external shops still load.
        if (indexJson == null || !indexJson.has("shops")) {
            LOGGER.warn("Shop index is missing or invalid: {}", SHOP_INDEX_PATH);
            return;
        }

        JsonArray shops = indexJson.getAsJsonArray("shops");
        for (JsonElement element : shops) {
            // Entries must be plain names; "general_store" resolves to
            // data/blueprint/shops/general_store.json.
            if (!element.isJsonPrimitive()) {
                continue;
            }
            String shopName = element.getAsString();
            JsonObject json = readClasspathJsonObject(SHOP_ROOT + shopName + ".json");
            if (json == null) {
                LOGGER.warn("Failed to read classpath shop file: {}", shopName);
                continue;
            }

            // The index name becomes the fallback id and title when the file leaves them out.
            ShopDefinition definition = parseShop(shopName, json);
            if (definition != null) {
                SHOPS_BY_ID.put(definition.id(), definition);
            }
        }
    }

    private static void loadExternalShops() {
        try {
            Files.createDirectories(EXTERNAL_SHOP_DIR);
            try (Stream<Path> stream = Files.list(EXTERNAL_SHOP_DIR)) {
                // The ".json" match is case-sensitive, but _index.json is skipped in any case, so
                // an index copied into the config folder is not parsed as a shop.
                stream.filter(path -> path.getFileName().toString().endsWith(".json"))
                        .filter(path -> !path.getFileName().toString().equalsIgnoreCase("_index.json"))
                        .forEach(ShopManager::loadExternalShopFile);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to read external shops from {}", EXTERNAL_SHOP_DIR, e);
        }
    }

    private static void loadExternalShopFile(Path path) {
        JsonObject json = readFileJsonObject(path);
        if (json == null) {
            LOGGER.warn("Skipping unreadable external shop config: {}", path);
            return;
        }

        String fileName = path.getFileName().toString();
        // For example, "market.json" gives the fallback "market", which parseShop turns into the
        // id "blueprint:market" and the title "Market".
        String fallbackId = fileName.endsWith(".json")
                ? fileName.substring(0, fileName.length() - 5)
                : fileName;
        ShopDefinition definition = parseShop(fallbackId, json);
        if (definition != null) {
            SHOPS_BY_ID.put(definition.id(), definition);
            // Only externally loaded shops are recorded here, so a bundled shop that is saved
            // later gets a new file named by fileNameForShop.
            EXTERNAL_FILES_BY_ID.put(definition.id(), path);
        }
    }

    private static ShopDefinition parseShop(String fallbackId, JsonObject json) {
        // An explicit id is used as written; only the fallback gets the "blueprint:" namespace.
        String id = json.has("id") ? json.get("id").getAsString() : "blueprint:" + fallbackId;
        String title = json.has("title") ? json.get("title").getAsString() : humanize(fallbackId);
        ShopCurrencyType currencyType = ShopCurrencyType.fromString(
                json.has("currency_type") ? json.get("currency_type").getAsString() : "item"
        );
        // The currency item is parsed only for ITEM shops, with blueprint:war_coin as the default;
        // other currency types store air.
        Item currencyItem = currencyType == ShopCurrencyType.ITEM
                ? parseItem(
                json.has("currency_item")
                        ? json.get("currency_item").getAsString()
                        : "blueprint:war_coin"
        )
                : Items.AIR;
        // An ITEM shop whose currency item is unknown or malformed is dropped rather than loaded
        // with air as its currency.
        if (currencyType == ShopCurrencyType.ITEM && currencyItem == Items.AIR) {
            return null;
        }

        // getAsJsonArray returns null for a missing key, and parseOffers treats that as no offers.
        List<ShopOffer> buyOffers = parseOffers(json.getAsJsonArray("buy_offers"));
        List<ShopOffer> sellOffers = parseOffers(json.getAsJsonArray("sell_offers"));
        // A shop needs at least one valid buy or sell offer to be kept.
        if (buyOffers.isEmpty() && sellOffers.isEmpty()) {
            return null;
        }

        // Ids are not checked for uniqueness here; the caller's put lets a later definition with
        // the same id replace an earlier one.
        return new ShopDefinition(id, title, currencyType, currencyItem, buyOffers, sellOffers);
    }

    private static List<ShopOffer> parseOffers(JsonArray offersArray) {
        if (offersArray == null) {
            return List.of();
        }

        List<ShopOffer> offers = new ArrayList<>();
        for (JsonElement element : offersArray) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject offerObject = element.getAsJsonObject();
            if (!offerObject.has("item") || !offerObject.has("price")) {
                continue;
            }

            // An unknown item id becomes air, and the check below then skips the offer.
            Item item = parseItem(offerObject.get("item").getAsString());
            int count;
            int price;
            try {
                count = offerObject.has("count") ? offerObject.get("count").getAsInt() : 1;
                price = offerObject.get("price").getAsInt();
            } catch (RuntimeException exception) {
                // A count or price that is not a whole number skips the offer.
                continue;
            }
            // Non-positive values are rejected here, so ShopOffer's clamp to 1 never turns a bad
            // config value into a price or count of 1.
            if (item == Items.AIR || count <= 0 || price <= 0) {
                continue;
            }
            offers.add(new ShopOffer(item, count, price));
        }
        return offers;
    }

    private static Item parseItem(String rawItemId) {
        try {
            ResourceLocation id = ResourceLocation.parse(rawItemId);
            Item item = BuiltInRegistries.ITEM.get(id);
            // Unknown ids and unparsable strings both end up as air, which callers use to mark
            // rejection.
            return item == null ? Items.AIR : item;
        } catch (Exception ignored) {
            return Items.AIR;
        }
    }

    private static JsonObject readClasspathJsonObject(String path) {
        // Resources are looked up from the classpath root, so paths carry no leading slash.
        try (InputStream stream = ShopManager.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                // A file whose top level is not an object, such as an array, counts as unreadable.
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load shop json from classpath: {}", path, e);
            return null;
        }
    }

    private static JsonObject readFileJsonObject(Path path) {
        try (InputStream stream = Files.newInputStream(path);
             Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            LOGGER.error("Failed to load shop json from file: {}", path, e);
            return null;
        }
    }

    private static JsonObject toJson(ShopDefinition definition) {
        JsonObject json = new JsonObject();
        json.addProperty("id", definition.id());
        json.addProperty("title", definition.title());
        json.addProperty("currency_type", definition.currencyType().serializedName());
        if (definition.usesItemCurrency()) {
            // Faction War money shops leave out currency_item, since parseShop ignores it for
            // them.
            json.addProperty("currency_item", BuiltInRegistries.ITEM.getKey(definition.currencyItem()).toString());
        }
        json.add("buy_offers", offersToJson(definition.buyOffers()));
        json.add("sell_offers", offersToJson(definition.sellOffers()));
        return json;
    }

    private static JsonArray offersToJson(List<ShopOffer> offers) {
        JsonArray array = new JsonArray();
        for (ShopOffer offer : offers) {
            JsonObject json = new JsonObject();
            json.addProperty("item", BuiltInRegistries.ITEM.getKey(offer.item()).toString());
            json.addProperty("count", offer.itemCount());
            json.addProperty("price", offer.price());
            array.add(json);
        }
        return array;
    }

    /**
     * Slashes in the id path become underscores, so "blueprint:towns/smith" is saved as
     * towns_smith.json directly in the shop folder.
     */
    private static String fileNameForShop(String shopId) {
        try {
            ResourceLocation id = ResourceLocation.parse(shopId);
            return id.getPath().replace('/', '_') + ".json";
        } catch (Exception ignored) {
            // An id that fails to parse has every colon replaced, so it still yields a flat file
            // name.
            return shopId.replace(':', '_') + ".json";
        }
    }

    /**
     * Splits on hyphens and underscores and capitalises each part: "weapon-smith_shop" becomes
     * "Weapon Smith Shop". Empty parts from doubled separators are skipped, and input with no
     * letters gives "Shop".
     */
    private static String humanize(String raw) {
        String[] parts = raw.replace('-', '_').split("_");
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
        return builder.isEmpty() ? "Shop" : builder.toString();
    }
}
