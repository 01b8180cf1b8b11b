/*
 * Drives the blueprint workbench through a started Game. Console commands give scrolls and
 * materials and place the block, client-side clicks move stacks between the player's inventory and
 * the menu, and ticks advance both sides before the server's menu, block entity, chat and fatigue
 * are checked. The helpers share one slot layout, with workbench slots 0-11 followed by the
 * player's inventory from 12, and slotOf, put and click rely on it. Tests that change recipes
 * write config or class-path files and reload the recipe manager, then delete the files and reload
 * again in a finally block. Crafting checks count ticks from the Start press: pressStart spends
 * one, so a 60-tick craft needs 59 more.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.peldetra.blueprint.block.entity.BlueprintWorkbenchBlockEntity;
import com.peldetra.blueprint.client.screen.BlueprintWorkbenchScreen;
import com.peldetra.blueprint.item.BlueprintScrollItem;
import com.peldetra.blueprint.menu.BlueprintWorkbenchMenu;
import com.peldetra.blueprint.network.StartBlueprintCraftPayload;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.recipe.BlueprintRarity;
import com.peldetra.blueprint.recipe.BlueprintRecipeDefinition;
import com.peldetra.blueprint.recipe.BlueprintRecipeManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.puffish.skillsmod.api.SkillsAPI;
import org.junit.jupiter.api.Test;

/** A2, B1-B6: the creative tab, blueprint scrolls and the blueprint workbench, played through the launcher's Game. */
class WorkbenchTest {
    /**
     * The workbench's position, matching the setblock and use commands in open; the crafting
     * payload and the block-entity lookups address it.
     */
    private static final BlockPos BENCH = new BlockPos(2, 0, 0);
    // Menu slots: 0 scroll, 1-10 materials, 11 result; the Start button's centre on the 854x480 GUI (screen 346x222)
    private static final int SCROLL = 0, RESULT = 11, START_X = 254 + 180, START_Y = 129 + 86;
    /**
     * Ids of the two bundled recipes, which also name the items they craft; the give command and
     * getRecipe take them as ResourceLocation strings.
     */
    private static final String STEEL = "blueprint:steel_ingot", PLATE = "blueprint:reinforced_armor_plate";

    /**
     * Every test starts with the same three mods, so factionwar is present throughout.
     */
    private static Game start() throws Exception {
        return Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine", "factionwar"), false);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    /** Places a workbench, right-clicks it and lets the screen open. */
    private static BlueprintWorkbenchScreen open(Game game) {
        // The use command right-clicks the block at that position; the following tick lets the
        // menu reach the client, so the screen is open before it is checked.
        game.console("/setblock 2 0 0 blueprint:blueprint_workbench");
        game.console("use 2 0 0");
        game.tick();
        return assertInstanceOf(BlueprintWorkbenchScreen.class, game.minecraft.screen);
    }

    private static void click(Game game, int slot, ClickType type) {
        // Clicks as the client player would, with mouse button 0, in the client's current
        // container; the game mode sends the click on to the server, whose menu `in` reads.
        game.minecraft.gameMode.handleInventoryMouseClick(game.clientPlayer.containerMenu.containerId, slot, 0, type, game.clientPlayer);
    }

    /** The menu slot of the first inventory stack of that item (hotbar 39-47, inventory 12-38). */
    private static int slotOf(Game game, Item item) {
        // Searches the 36 main inventory slots: indexes 0-8 are the hotbar, mapped to 39-47, and
        // 9-35 are mapped to 12-38. For example, index 4 gives 43 and index 9 gives 12, because
        // menu slots 0-11 belong to the workbench.
        for (int i = 0; i < 36; i++) {
            if (game.player.getInventory().getItem(i).is(item)) return i < 9 ? 39 + i : 12 + i - 9;
        }
        // An AssertionError makes a missing item fail the test with the item's name instead of a
        // wrong slot.
        throw new AssertionError("no " + item + " in the inventory");
    }

    /** Picks the stack up and clicks it into the slot (what the slot refuses stays on the cursor); gives the slot it came from. */
    private static int put(Game game, Item item, int slot) {
        // The first click lifts the whole stack onto the cursor and the second drops it into the
        // target slot; returning the source slot lets a caller click it again to put back a
        // refused stack.
        int from = slotOf(game, item);
        click(game, from, ClickType.PICKUP);
        click(game, slot, ClickType.PICKUP);
        return from;
    }

    private static ItemStack in(Game game, int slot) {
        // Reads the server player's open menu, so assertions see what the server holds after a
        // click.
        return game.player.containerMenu.getSlot(slot).getItem();
    }

    private static BlueprintWorkbenchMenu clientMenu(Game game) {
        // Casts the client player's open menu; this only holds while the workbench screen is open.
        return (BlueprintWorkbenchMenu) game.clientPlayer.containerMenu;
    }

    private static String lastChat(Game game) {
        var messages = game.player.connection.messages;
        // Gives the text of the server player's newest chat message, or an empty string when none
        // has been sent, so an empty list is never indexed.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).text().getString();
    }

    private static int count(Game game, Item item) {
        int n = 0;
        // Covers every inventory slot, armour and offhand included, and sums the stack counts,
        // since shift-clicks may spread one item over several slots.
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) {
            if (game.player.getInventory().getItem(i).is(item)) n += game.player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /** A steel ingot scroll and its materials in their slots (as the bundled recipe asks). */
    private static BlueprintWorkbenchScreen loadSteel(Game game) {
        // The scroll, 2 blackiron ingots and 1 smelting catalyst stone go into scroll slot 0 and
        // material slots 1 and 2. The final tick lets the client menu see the loaded slots before
        // canStartCraft or the Start button is used.
        game.console("/blueprint give @s \"" + STEEL + "\"");
        game.console("/give @s blueprint:blackiron_ingot 2");
        game.console("/give @s blueprint:smelting_catalyst_stone 1");
        BlueprintWorkbenchScreen screen = open(game);
        put(game, item("blueprint:common_blueprint_scroll"), SCROLL);
        put(game, item("blueprint:blackiron_ingot"), 1);
        put(game, item("blueprint:smelting_catalyst_stone"), 2);
        game.tick();
        return screen;
    }

    /**
     * Lists a recipe file first in a bundled index, for one test: the index and the file go into the
     * test classes, which the class path reads before the mod's own. Gives the two files, to delete.
     */
    static List<Path> bundle(String root, String name, String json) throws Exception {
        // The directory the test classes were loaded from, with the resource root appended; files
        // written here are found under the same resource names the mod reads.
        Path dir = Path.of(WorkbenchTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(root);
        JsonObject index;
        // The current index is read through the class loader, so whichever copy comes first on the
        // class path is the base; an index must exist there under root plus _index.json.
        try (var in = WorkbenchTest.class.getClassLoader().getResourceAsStream(root + "_index.json")) {
            index = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // A fresh array puts the new name ahead of all existing entries, whereas adding to the old
        // array would append it last.
        JsonArray names = new JsonArray();
        names.add(name);
        names.addAll(index.getAsJsonArray("recipes"));
        index.add("recipes", names);
        Files.createDirectories(dir);
        // Both the rewritten index and the recipe file are returned, so the caller's finally block
        // can delete them and the mod's own index is read again.
        return List.of(Files.writeString(dir.resolve("_index.json"), index.toString()), Files.writeString(dir.resolve(name + ".json"), json));
    }

    private static void pressStart(Game game, BlueprintWorkbenchScreen screen) {
        // START_X and START_Y are the screen's top-left corner, (854-346)/2 = 254 and (480-222)/2
        // = 129, plus the button centre's offset of 180, 86. The tick after the click lets the
        // server handle the request it sends.
        assertTrue(screen.mouseClicked(START_X, START_Y, 0), "the Start button takes the click");
        game.tick();
    }

    @Test
    void a2TheCreativeTabListsBlocksScrollsPotionsLootThenSimpleItems() throws Exception {
        Game game = start();
        List<String> ids = new ArrayList<>();
        // The tab's order is checked in four parts: the 12 blocks, one scroll per loaded recipe in
        // recipe order, 11 potions and loot items, and then the remaining items in any order.
        List<ItemStack> tab = game.tab();
        tab.forEach(stack -> ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()));
        assertEquals(List.of("blueprint_workbench", "butcher_workstation", "fiber_workstation", "fishing_workstation", "mining_workstation",
                "smithing_workstation", "blackiron_ore", "deepslate_blackiron_ore", "sunfire_crystal_ore", "deepslate_sunfire_crystal_ore",
                "binderstone_ore", "deepslate_binderstone_ore"), ids.subList(0, 12));
        List<BlueprintRecipeDefinition> recipes = List.copyOf(BlueprintRecipeManager.getAllRecipes());
        for (int i = 0; i < recipes.size(); i++) {
            // Scrolls share item types across recipes, so each tab entry is matched to its recipe
            // through the definition its stack carries rather than by item id.
            assertEquals(recipes.get(i).id(), BlueprintScrollItem.getDefinition(tab.get(12 + i)).orElseThrow().id());
        }
        int after = 12 + recipes.size();
        assertEquals(List.of("fatigue_relief_potion", "reset_potion", "ancient_relic_fragment", "battlefield_fragment", "blood_shard", "broken_crest",
                "conqueror_mark", "knight_seal", "rune_fragment", "steel_shard", "war_coin"), ids.subList(after, after + 11));
        // The rest: every other item of the mod once (the scroll items only as the recipes' scrolls above)
        List<String> rest = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("blueprint"))
                .map(ResourceLocation::getPath).filter(path -> !path.endsWith("_blueprint_scroll") && !ids.subList(0, after + 11).contains(path)).sorted().toList();
        // Both sides are sorted, so order does not matter for the rest, while a duplicate or a
        // missing item still fails.
        assertEquals(rest, ids.subList(after + 11, ids.size()).stream().sorted().toList());
    }

    @Test
    void b1RecipesLoadFromTheJarIndexInItsOrder() throws Exception {
        start();
        // Reloading reads the bundled index again, so the order checked is the index's, not
        // whatever an earlier load left.
        BlueprintRecipeManager.reloadBuiltinRecipes();
        assertEquals(List.of(ResourceLocation.parse(STEEL), ResourceLocation.parse(PLATE)),
                BlueprintRecipeManager.getAllRecipes().stream().map(BlueprintRecipeDefinition::id).toList());
        BlueprintRecipeDefinition plate = BlueprintRecipeManager.getRecipe(ResourceLocation.parse(PLATE)).orElseThrow();
        assertEquals(BlueprintRarity.RARE, plate.rarity());
        assertEquals(3, plate.materials().size());
        assertEquals(10, plate.requiredSmithingSkill());
        assertEquals(20, plate.requiredFatigue());
        assertTrue(plate.usesPuffishSkills());
    }

    @Test
    void b2BlueprintGiveGivesScrollsAndAnswersNotFound() throws Exception {
        Game game = start();
        // The trailing 3 is a count: three scrolls of the steel recipe, all common scrolls.
        game.console("/blueprint give @s \"" + STEEL + "\" 3");
        assertEquals(3, count(game, item("blueprint:common_blueprint_scroll")));
        assertEquals(ResourceLocation.parse(STEEL), BlueprintScrollItem.getDefinition(game.player.getInventory().getItem(0)).orElseThrow().id());
        // An unknown id gives the player a chat message and no scroll, so the count stays at 3.
        game.console("/blueprint give @s \"blueprint:no_such_blueprint\"");
        assertEquals("Unknown blueprint: blueprint:no_such_blueprint", lastChat(game));
        assertEquals(3, count(game, item("blueprint:common_blueprint_scroll")));

        // Tab completion offers the id in the form the argument reads
        var idNode = (ArgumentCommandNode<CommandSourceStack, ?>) game.server.getCommands().getDispatcher().getRoot()
                .getChild("blueprint").getChild("give").getChild("targets").getChild("blueprint_id");
        // The builder starts at 18, the length of the typed input "blueprint give @s ", so the
        // suggestion is for the argument after it. Running the first suggestion as typed shows it
        // is in a form the argument parses, which yields a fourth scroll.
        String suggested = idNode.getCustomSuggestions().getSuggestions(null, new SuggestionsBuilder("blueprint give @s ", 18)).join().getList().get(0).text();
        game.console("/blueprint give @s " + suggested);
        assertEquals(4, count(game, item("blueprint:common_blueprint_scroll")));
    }

    @Test
    void b3AScrollIsNamedAfterItsResultColouredByRarityWithTooltip() throws Exception {
        Game game = start();
        game.console("/blueprint give @s \"" + PLATE + "\"");
        ItemStack scroll = game.player.getInventory().getItem(0);
        assertEquals(item("blueprint:rare_blueprint_scroll"), scroll.getItem());
        // The name line comes first, then the rarity and result lines; the rare rarity colours
        // both the name and the rarity line green.
        List<Component> lines = scroll.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL);
        assertEquals(List.of("Reinforced Armor Plate Blueprint", "Rarity: Rare", "Crafts: Reinforced Armor Plate"), lines.stream().map(Component::getString).toList());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GREEN), lines.get(0).getStyle().getColor());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GREEN), lines.get(1).getStyle().getColor());
    }

    @Test
    void b4APlayerCraftsAtTheWorkbenchWithProgressOnTheScreen() throws Exception {
        Game game = start();
        // This earlier give means loadSteel puts two scrolls in the slot, so a count of 1 after
        // crafting shows that exactly one was used.
        game.console("/blueprint give @s \"" + STEEL + "\"");
        BlueprintWorkbenchScreen screen = loadSteel(game);
        assertEquals(2, in(game, SCROLL).getCount());
        assertTrue(clientMenu(game).canStartCraft());
        // The lower part of the first requirement row as drawn shows that requirement
        Drawn row = Drawn.frame(screen, -1, -1).stream().filter(d -> !d.isBackground() && d.text().startsWith("Blackiron")).findFirst().orElseThrow();
        // Row coordinates are relative to the screen, so the screen's left and top, (width-346)/2
        // and (height-222)/2, are added. The offset 4, 7 lands in the row's lower part, and the
        // last thing drawn is the hover text.
        List<Drawn> hovered = Drawn.frame(screen, (screen.width - 346) / 2 + row.x() + 4, (screen.height - 222) / 2 + row.y() + 7);
        assertEquals("Blackiron Ingot: 2/2", hovered.get(hovered.size() - 1).text());
        assertEquals(1, hovered.stream().filter(Drawn::isBackground).count(), "one background a frame");
        pressStart(game, screen);
        assertTrue(game.serverReceived.stream().anyMatch(p -> p instanceof StartBlueprintCraftPayload s && s.pos().equals(BENCH)));
        // pressStart already ticked once, so 29 more make 30 ticks, half of the 60-tick craft; the
        // fatigue of 5 is charged when the craft starts.
        game.tick(29);
        assertTrue(clientMenu(game).isCrafting());
        assertEquals(30, clientMenu(game).getProgress());
        assertEquals(30, ((BlueprintWorkbenchBlockEntity) game.minecraft.level.getBlockEntity(BENCH)).getProgress(), "the client's workbench follows");
        assertEquals(60, clientMenu(game).getMaxProgress());
        assertEquals(5, FatigueManager.getCurrentFatigue(game.player));
        // 30 more ticks reach 60 and finish the craft; fatigue stays at 5, so finishing charges
        // nothing more.
        game.tick(30);
        assertFalse(clientMenu(game).isCrafting());
        assertEquals(item(STEEL), in(game, RESULT).getItem());
        assertEquals(1, in(game, SCROLL).getCount(), "one scroll used");
        assertTrue(in(game, 1).isEmpty() && in(game, 2).isEmpty(), "materials used");
        assertEquals(5, FatigueManager.getCurrentFatigue(game.player), "fatigue charged once");
        // Shift-clicking the result moves it into the inventory and empties the result slot.
        click(game, RESULT, ClickType.QUICK_MOVE);
        assertEquals(1, count(game, item(STEEL)));
        assertTrue(in(game, RESULT).isEmpty());
    }

    @Test
    void b5ASmithTakingTheResultGainsSmithingExperience() throws Exception {
        Game game = start();
        game.console("/blueprint profession choose @s smithing");
        // The smithing category's experience total is read before and after, so only this craft's
        // gain is measured.
        var experience = SkillsAPI.getCategory(ResourceLocation.parse("blueprint:smithing")).orElseThrow().getExperience().orElseThrow();
        int before = experience.getTotal(game.player);
        pressStart(game, loadSteel(game));
        // pressStart's tick plus 60 covers the whole 60-tick craft, yet the experience only
        // arrives when the result is picked up.
        game.tick(60);
        assertEquals(before, experience.getTotal(game.player), "nothing before the result is taken");
        click(game, RESULT, ClickType.PICKUP);
        // round(5 fatigue * 0.35) = 2, no skills or FOCUS yet
        assertEquals(before + 2, experience.getTotal(game.player));
    }

    @Test
    void b6BreakingTheWorkbenchDropsItsContents() throws Exception {
        Game game = start();
        // Removing the block and ticking once lets the drops spawn; every item entity is then
        // summed by item path in a TreeMap, so split stacks count together.
        loadSteel(game);
        game.console("/setblock 2 0 0 air");
        game.tick();
        Map<String, Integer> dropped = new TreeMap<>();
        for (var entity : game.player.serverLevel().getAllEntities()) {
            if (entity instanceof ItemEntity drop) {
                dropped.merge(BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).getPath(), drop.getItem().getCount(), Integer::sum);
            }
        }
        assertEquals(Map.of("blackiron_ingot", 2, "common_blueprint_scroll", 1, "smelting_catalyst_stone", 1), dropped);
        // A null client screen shows that the workbench screen closed.
        assertTrue(game.minecraft.screen == null, "the screen closes with the block");
    }

    @Test
    void slotRulesBindScrollsMaterialsAndTheResult() throws Exception {
        Game game = start();
        game.console("/blueprint give @s \"" + STEEL + "\"");
        game.console("/blueprint give @s \"" + PLATE + "\"");
        game.console("/give @s blueprint:blackiron_ingot 4");
        game.console("/give @s blueprint:smelting_catalyst_stone 1");
        open(game);
        Item blackiron = item("blueprint:blackiron_ingot"), catalyst = item("blueprint:smelting_catalyst_stone");
        // put returns the catalyst's original slot, and clicking there puts the refused stack back
        // from the cursor.
        click(game, put(game, catalyst, SCROLL), ClickType.PICKUP); // refused, then put back
        assertTrue(in(game, SCROLL).isEmpty(), "only a scroll goes in the scroll slot");
        click(game, put(game, item("blueprint:rare_blueprint_scroll"), 5), ClickType.PICKUP);
        assertTrue(in(game, 5).isEmpty(), "no scroll in a material slot");
        // Shift-click: the scroll to its slot, each material to the slot its requirement is bound to
        click(game, slotOf(game, item("blueprint:common_blueprint_scroll")), ClickType.QUICK_MOVE);
        click(game, slotOf(game, catalyst), ClickType.QUICK_MOVE);
        click(game, slotOf(game, blackiron), ClickType.QUICK_MOVE);
        assertEquals(item("blueprint:common_blueprint_scroll"), in(game, SCROLL).getItem());
        assertEquals(blackiron, in(game, 1).getItem());
        assertEquals(4, in(game, 1).getCount());
        assertEquals(catalyst, in(game, 2).getItem());
        // A bound slot takes only its material; an unbound one takes any non-scroll item
        click(game, 1, ClickType.PICKUP);
        click(game, 2, ClickType.PICKUP);
        assertEquals(catalyst, in(game, 2).getItem(), "blackiron refused in the catalyst's slot");
        // Slot 3 has no requirement bound to it, so the blackiron is accepted, and the next click
        // picks it back up.
        click(game, 3, ClickType.PICKUP);
        assertEquals(blackiron, in(game, 3).getItem());
        click(game, 3, ClickType.PICKUP);
        // With the blackiron still on the cursor, clicking the result slot places nothing; the
        // click at slot 1 then returns the blackiron to its bound slot.
        click(game, RESULT, ClickType.PICKUP);
        assertTrue(in(game, RESULT).isEmpty(), "the result slot is take-only");
        click(game, 1, ClickType.PICKUP);
        // Shift-click out of the workbench goes back to the player
        click(game, SCROLL, ClickType.QUICK_MOVE);
        assertTrue(in(game, SCROLL).isEmpty());
        // The two counts are added because the common scroll came back from the workbench and the
        // rare one was never placed.
        assertEquals(2, count(game, item("blueprint:common_blueprint_scroll")) + count(game, item("blueprint:rare_blueprint_scroll")));
    }

    @Test
    void theServerRefusesLowSkillHighFatigueAndOutOfReachWithMessages() throws Exception {
        Game game = start();
        // A new smith has level 0 against the plate's required 10; the plate scroll and its three
        // materials are shift-clicked in so each finds its slot.
        game.console("/blueprint profession choose @s smithing");
        game.console("/blueprint give @s \"" + PLATE + "\"");
        game.console("/give @s blueprint:steel_ingot 3");
        game.console("/give @s blueprint:armor_plate_material 2");
        game.console("/give @s blueprint:rivet_bundle 1");
        BlueprintWorkbenchScreen screen = open(game);
        for (Item item : List.of(item("blueprint:rare_blueprint_scroll"), item(STEEL), item("blueprint:armor_plate_material"), item("blueprint:rivet_bundle"))) {
            click(game, slotOf(game, item), ClickType.QUICK_MOVE);
        }
        game.tick();
        pressStart(game, screen);
        assertEquals("Your smithing level is too low: 0 of 10 required.", lastChat(game));
        game.tick(5);
        assertFalse(clientMenu(game).isCrafting());
        // The refusal charges no fatigue and starts nothing, even after five more ticks.
        assertEquals(0, FatigueManager.getCurrentFatigue(game.player));

        // Fatigue: the Start button is off, so the request is sent as a client would send it anyway
        click(game, SCROLL, ClickType.QUICK_MOVE);
        // Shift-clicks the scroll and the three material slots back out so the steel recipe can be
        // loaded instead.
        for (int slot = 1; slot <= 3; slot++) click(game, slot, ClickType.QUICK_MOVE);
        game.console("/blueprint give @s \"" + STEEL + "\"");
        game.console("/give @s blueprint:blackiron_ingot 2");
        game.console("/give @s blueprint:smelting_catalyst_stone 1");
        for (String id : List.of("blueprint:common_blueprint_scroll", "blueprint:blackiron_ingot", "blueprint:smelting_catalyst_stone")) {
            click(game, slotOf(game, item(id)), ClickType.QUICK_MOVE);
        }
        // At 98, the steel recipe's cost of 5 would make 103, above the limit of 100, so
        // canStartCraft is false on the client as well.
        FatigueManager.addFatigue(game.player, 98);
        game.tick();
        assertFalse(clientMenu(game).canStartCraft());
        // Sent directly, bypassing the disabled button, so the server's own fatigue check is what
        // answers.
        PacketDistributor.sendToServer(new StartBlueprintCraftPayload(BENCH));
        game.tick();
        assertEquals("You are too tired: fatigue 98 plus a cost of 5 would go over 100.", lastChat(game));
        assertFalse(clientMenu(game).isCrafting());

        // Reach: from afar the request is ignored
        FatigueManager.reduceFatigue(game.player, 98);
        // At x = 40 the player is 38 blocks from the bench at x = 2; the server drops the request
        // without a message, so the message count taken just before must not change.
        game.console("/tp 40 0 0");
        int said = game.player.connection.messages.size();
        PacketDistributor.sendToServer(new StartBlueprintCraftPayload(BENCH));
        game.tick(2);
        // Read from the server's level, because a refused request never changes the bench there.
        assertFalse(((BlueprintWorkbenchBlockEntity) game.player.level().getBlockEntity(BENCH)).isCrafting());
        assertEquals(said, game.player.connection.messages.size());
    }

    @Test
    void aConfigRecipeOverridesTheBundledOne() throws Exception {
        Game game = start();
        // A file in the game directory's config/blueprint/blueprints, named after the recipe path,
        // replaces the bundled steel recipe with epic rarity, one blackiron ingot and 20 ticks.
        Path file = FMLPaths.GAMEDIR.get().resolve("config/blueprint/blueprints/steel_ingot.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"rarity\": \"epic\", \"result_item\": \"blueprint:steel_ingot\", \"craft_time_ticks\": 20,"
                + " \"materials\": [{\"item\": \"blueprint:blackiron_ingot\", \"count\": 1}]}");
        try {
            BlueprintRecipeManager.reloadBuiltinRecipes();
            assertEquals(2, BlueprintRecipeManager.getAllRecipes().size());
            // The count stays at 2 and steel stays first, so the override takes the bundled
            // recipe's place instead of adding a third recipe.
            assertEquals(ResourceLocation.parse(STEEL), BlueprintRecipeManager.getAllRecipes().iterator().next().id(), "it keeps the bundled one's place");
            game.console("/blueprint give @s \"" + STEEL + "\"");
            game.console("/give @s blueprint:blackiron_ingot 1");
            BlueprintWorkbenchScreen screen = open(game);
            // The epic rarity makes the give command hand out an epic scroll.
            put(game, item("blueprint:epic_blueprint_scroll"), SCROLL);
            put(game, item("blueprint:blackiron_ingot"), 1);
            game.tick();
            pressStart(game, screen);
            // pressStart's tick plus 20 covers the 20-tick time set in the config file.
            game.tick(20);
            assertEquals(item(STEEL), in(game, RESULT).getItem(), "crafted by the config recipe: one material, 20 ticks");
        } finally {
            // Deleting and reloading brings the bundled recipe back for anything run later against
            // this game directory.
            Files.delete(file);
            BlueprintRecipeManager.reloadBuiltinRecipes();
        }
    }

    @Test
    void recipesWithAValueOfTheWrongTypeAreSkippedAndTheRestLoad() throws Exception {
        Game game = start();
        Path dir = FMLPaths.GAMEDIR.get().resolve("config/blueprint/blueprints");
        Files.createDirectories(dir);
        String materials = "\"materials\": [{\"item\": \"blueprint:blackiron_ingot\", \"count\": 1}]";
        // Upper_Case and word_count, whose count is a string, must be skipped; odd_category must
        // load with its category left unparsed, and the three plain files must load. Map.of gives
        // no file order, so the loaded ids are compared sorted.
        Map<String, String> files = Map.of("Upper_Case", materials, "word_count", "\"materials\": [{\"item\": \"blueprint:blackiron_ingot\", \"count\": \"one\"}]",
                "odd_category", "\"puffish_category\": \"Smithing\", " + materials, "plain_a", materials, "plain_b", materials, "plain_c", materials);
        // A bundled recipe whose materials value is a number instead of an array; it is listed
        // first in the class-path index and must also be skipped.
        List<Path> written = new ArrayList<>(bundle("data/blueprint/blueprints/", "not_an_array", "{\"result_item\": \"blueprint:steel_ingot\", \"materials\": 3}"));
        try {
            for (var file : files.entrySet()) {
                // Each file gets the same result_item plus its own fields, is written as name.json
                // in the config directory and is recorded for deletion.
                written.add(Files.writeString(dir.resolve(file.getKey() + ".json"), "{\"result_item\": \"blueprint:steel_ingot\", " + file.getValue() + "}"));
            }
            BlueprintRecipeManager.reloadBuiltinRecipes();
            assertEquals(List.of("blueprint:odd_category", "blueprint:plain_a", "blueprint:plain_b", "blueprint:plain_c", PLATE, STEEL),
                    BlueprintRecipeManager.getAllRecipes().stream().map(recipe -> recipe.id().toString()).sorted().toList());
            // A category that does not parse is none, on the scroll too
            game.console("/blueprint give @s \"blueprint:odd_category\"");
            // The odd_category scroll's definition carries a null category even though the file
            // gave one.
            assertNull(BlueprintScrollItem.getDefinition(game.player.getInventory().getItem(0)).orElseThrow().puffishCategory());
        } finally {
            // Removing every written file, including the class-path index and recipe, and then
            // reloading leaves only the bundled recipes.
            for (Path file : written) Files.delete(file);
            BlueprintRecipeManager.reloadBuiltinRecipes();
        }
    }

    @Test
    void takingAMaterialOutCancelsTheCraft() throws Exception {
        Game game = start();
        // The steel craft starts, and 20 more ticks leave it partway through.
        pressStart(game, loadSteel(game));
        game.tick(20);
        assertTrue(clientMenu(game).isCrafting());
        // Picking up the catalyst from slot 2 cancels the craft, and the next tick shows progress
        // reset to 0.
        click(game, 2, ClickType.PICKUP);
        game.tick();
        assertFalse(clientMenu(game).isCrafting());
        assertEquals(0, clientMenu(game).getProgress());
        // Putting the catalyst back does not restart the craft: 60 ticks later the result slot is
        // empty and the one scroll is still there, unused.
        click(game, 2, ClickType.PICKUP);
        game.tick(60);
        assertTrue(in(game, RESULT).isEmpty(), "nothing crafted after the material came back");
        assertEquals(1, in(game, SCROLL).getCount());
    }
}
