/*
 * Drives the artisan workstations through a running game, as a player would. Each test calls
 * start() first, places a workstation with open(), then clicks points of the screen image, types,
 * or sends raw button ids. It checks both the server's block entity, through station(), and the
 * client's menu, through menu(). Screen points are offsets into the 390x224 image, which left()
 * and top() turn into window coordinates from the open screen's size. The helpers that act tick
 * the game once afterwards, so the server has handled the input before the next assertion.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.blueprint.artisan.ArtisanRecipeEntry;
import com.peldetra.blueprint.artisan.ArtisanRecipeManager;
import com.peldetra.blueprint.artisan.ArtisanWorkstationType;
import com.peldetra.blueprint.block.entity.ArtisanWorkstationBlockEntity;
import com.peldetra.blueprint.client.screen.ArtisanWorkstationScreen;
import com.peldetra.blueprint.menu.ArtisanWorkstationMenu;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.player.ProfessionStatManager;
import com.peldetra.blueprint.player.ProfessionStatManager.ProfessionStat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.puffish.skillsmod.api.SkillsAPI;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** C1-C4: the artisan workstations, played through the launcher's Game and the workstation screen. */
class ArtisanTest {
    /**
     * Must match the coordinates written into the setblock and use commands in open(); station()
     * casts whatever block entity it finds here.
     */
    private static final BlockPos AT = new BlockPos(2, 0, 0);
    // Points of the 390x224 screen image: search box, first list row, quantity box, Craft button, output slot
    private static final int[] SEARCH = {80, 38}, ROW = {80, 62}, QUANTITY = {200, 172}, CRAFT = {343, 171}, OUTPUT = {354, 62};
    /**
     * Raw menu button ids: CRAFT_ID starts a craft and QUANTITY_BASE + n asks for quantity n,
     * which the server clamps, as QUANTITY_BASE itself becoming 1 and QUANTITY_BASE + 20 becoming
     * 13 show.
     */
    private static final int CRAFT_ID = 1000, QUANTITY_BASE = 2000;

    /**
     * Set by start(); every helper reads the game through this field, so start() must run first in
     * each test.
     */
    private Game game;

    private Game start() throws Exception {
        return game = Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine", "factionwar"), false);
    }

    private static Item item(String id) {
        // The blueprint namespace is prefixed here, so item("cloth") looks up blueprint:cloth.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse("blueprint:" + id));
    }

    /** Places the workstation, gives the items ("id count" each) and right-clicks it. */
    private ArtisanWorkstationScreen open(String workstation, String... gives) {
        // Each give has the namespace added, so "flax_fiber 20" becomes /give @s
        // blueprint:flax_fiber 20.
        game.console("/setblock 2 0 0 blueprint:" + workstation);
        for (String give : gives) game.console("/give @s blueprint:" + give);
        // The right-click needs a tick before the screen exists; assertInstanceOf fails the test
        // at once if another screen opened, or none.
        game.console("use 2 0 0");
        game.tick();
        return assertInstanceOf(ArtisanWorkstationScreen.class, game.minecraft.screen);
    }

    private ArtisanWorkstationBlockEntity station() {
        return (ArtisanWorkstationBlockEntity) game.player.level().getBlockEntity(AT);
    }

    private ArtisanWorkstationMenu menu() {
        // The client's open container, cast to the workstation menu; after a tick it mirrors the
        // station's selection, which c2 checks on both sides.
        return (ArtisanWorkstationMenu) game.clientPlayer.containerMenu;
    }

    private int left() {
        // The image is centred: on a window 430 wide, left() is (430 - 390) / 2 = 20, so the point
        // {80, 38} lands at x 100.
        return (game.minecraft.screen.width - 390) / 2;
    }

    private int top() {
        return (game.minecraft.screen.height - 224) / 2;
    }

    /** A left click at a point of the screen image, then a tick. */
    private void click(int[] at) {
        game.minecraft.screen.mouseClicked(left() + at[0], top() + at[1], 0);
        game.tick();
    }

    /** Keys as the window delivers them: each key press, then its character. */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            if (game.minecraft.screen == null) break; // a key closed the screen
            // The key code passed is the upper-case character, which for letters and digits equals
            // the GLFW key code, so 'e' arrives as the E key before its character.
            game.minecraft.screen.keyPressed(Character.toUpperCase(c), 0, 0);
            // Checked again, since the press alone may have closed the screen.
            if (game.minecraft.screen != null) game.minecraft.screen.charTyped(c, 0);
        }
        game.tick();
    }

    private void erase(int times) {
        for (int i = 0; i < times; i++) game.minecraft.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        game.tick();
    }

    private void quantity(String digits) {
        click(QUANTITY);
        // The click focuses the box; three backspaces clear any value of up to three digits before
        // the new one is typed.
        erase(3);
        type(digits);
    }

    /** A button as a client sends it even when the screen has it off. */
    private void button(int id) {
        // Sends the button straight through the game mode with the menu's container id, skipping
        // the screen's own checks, so the server's refusals can be tested.
        game.minecraft.gameMode.handleInventoryButtonClick(menu().containerId, id);
        game.tick();
    }

    /** The names in the recipe list, as the screen draws them (once a frame, with its background). */
    private List<String> rows() {
        return Drawn.texts(game.minecraft.screen, left() + 38);
    }

    private String lastChat() {
        var messages = game.player.connection.messages;
        // An empty string when no message arrived, so assertEquals reports a mismatch instead of
        // an index error.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).text().getString();
    }

    private int count(String id) {
        int n = 0;
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) {
            if (game.player.getInventory().getItem(i).is(item(id))) n += game.player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private int experience(String category) {
        return SkillsAPI.getCategory(ResourceLocation.parse(category)).orElseThrow().getExperience().orElseThrow().getTotal(game.player);
    }

    /**
     * The bundled file is deleted in finally, so no later test loads it even if the reload throws.
     */
    @Test
    void c1RecipesLoadFromTheIndexGroupedByWorkstation() throws Exception {
        start();
        // A recipe listed first whose count is a word is skipped, and the rest load
        List<Path> bundled = WorkbenchTest.bundle("data/blueprint/artisan_recipes/", "word_count",
                "{\"workstation\": \"fiber\", \"result_item\": \"blueprint:cloth\", \"ingredients\": [{\"item\": \"blueprint:flax_fiber\", \"count\": \"two\"}]}");
        try {
            ArtisanRecipeManager.reloadBuiltinRecipes();
        } finally {
            for (Path file : bundled) Files.delete(file);
        }
        Map<ArtisanWorkstationType, List<String>> ids = new TreeMap<>();
        for (ArtisanWorkstationType type : ArtisanWorkstationType.values()) {
            ids.put(type, ArtisanRecipeManager.getRecipes(type).stream().map(ArtisanRecipeEntry::id).toList());
        }
        assertEquals(Map.of(ArtisanWorkstationType.BUTCHER, List.of("tanned_leather"), ArtisanWorkstationType.FIBER, List.of("fiber_bundle", "cloth"),
                ArtisanWorkstationType.FISHING, List.of("fish_oil"), ArtisanWorkstationType.MINING, List.of("blackiron_ingot"),
                ArtisanWorkstationType.SMITHING, List.of("iron_nail_bundle")), ids);
        // The ingot's two ingredients need 2 and 1 items, and the first smithing recipe yields 4,
        // which c4 multiplies into nail bundles.
        ArtisanRecipeEntry ingot = ArtisanRecipeManager.getRecipes(ArtisanWorkstationType.MINING).get(0);
        assertEquals("basic_processing", ingot.requiredSkillId());
        assertEquals(List.of(2, 1), ingot.ingredients().stream().map(stack -> stack.getCount()).toList());
        assertEquals(4, ArtisanRecipeManager.getRecipes(ArtisanWorkstationType.SMITHING).get(0).result().getCount());
    }

    @Test
    void c2TheScreenIsTitledSearchesSelectsAndClampsTheQuantity() throws Exception {
        start();
        ArtisanWorkstationScreen screen = open("fiber_workstation", "flax_fiber 20");
        assertTrue(Drawn.texts(screen, -1).contains("Fiber Workstation"), "titled by its type");
        assertEquals(List.of("Fiber Bundle", "Cloth"), rows());

        click(SEARCH);
        type("cloth");
        assertEquals(List.of("Cloth"), rows());
        // The click hits the first row of the filtered list, yet the stored index is 1: selection
        // is kept as the position in the full list, where Cloth comes second.
        click(ROW);
        assertEquals(1, station().getSelectedRecipeIndex());
        assertEquals(1, menu().getSelectedRecipeIndex());

        // Cloth takes 2 flax, so 20 flax allow 10 at most and the 50 asked for is cut to 10, on
        // the station and in the menu alike.
        quantity("50");
        assertEquals(10, station().getSelectedQuantity(), "20 flax make 10 cloth");
        assertEquals(10, menu().getSelectedQuantity());

        // Letters typed into the search box stay there: "e" does not close the screen
        click(SEARCH);
        erase(5);
        type("bundle");
        assertTrue(game.minecraft.screen == screen, "the screen stays open");
        assertEquals(List.of("Fiber Bundle"), rows());
        click(ROW);
        assertEquals(0, station().getSelectedRecipeIndex());
        assertEquals(1, station().getSelectedQuantity(), "another recipe starts at 1");
    }

    @Test
    void c3CraftTakesIngredientsTimesQuantityAddsFatigueAndFillsTheOutput() throws Exception {
        start();
        open("fiber_workstation", "flax_fiber 20");
        quantity("5");
        // A fiber bundle takes 3 flax, so 5 crafts use 15 of the 20; fatigue is charged when the
        // craft starts.
        click(CRAFT);
        assertEquals(5, count("flax_fiber"), "3 a bundle × 5");
        assertEquals(10, FatigueManager.getCurrentFatigue(game.player), "tier 2 (no skill): 2 a bundle");
        assertTrue(menu().isCrafting());
        assertEquals(300, menu().getMaxProgress(), "60 ticks × 5");
        // click(CRAFT) already ticked once, so after 298 more the 300-tick batch is one tick
        // short; the next tick finishes it and fills the output.
        game.tick(298);
        assertTrue(menu().isCrafting());
        assertTrue(station().getItemHandler().getStackInSlot(0).isEmpty());
        game.tick();
        assertFalse(menu().isCrafting());
        assertEquals(item("fiber_bundle"), menu().getSlot(0).getItem().getItem());
        assertEquals(5, menu().getSlot(0).getItem().getCount());
        assertEquals(10, FatigueManager.getCurrentFatigue(game.player), "charged once");
    }

    @Test
    void c4TakingTheResultGivesExperienceInTheWorkstationsCategory() throws Exception {
        start();
        game.console("/blueprint profession choose @s smithing");
        // Read after choosing the profession, so only the craft's experience is measured.
        int before = experience("blueprint:smithing");
        open("smithing_workstation", "wrought_iron_rod 3");
        quantity("3");
        click(CRAFT);
        game.tick(180);
        assertEquals(before, experience("blueprint:smithing"), "nothing before the result is taken");
        // Clicking the output picks its whole stack onto the cursor, and that take is what awards
        // experience.
        click(OUTPUT);
        assertEquals(12, game.clientPlayer.containerMenu.getCarried().getCount(), "4 nail bundles a rod, on the cursor");
        // A batch is worth its base fatigue: tier 2 × 3
        assertEquals(before + 6, experience("blueprint:smithing"));
    }

    @Test
    void lifeArtisanEfficiencyShortensTheTimeAndYieldAddsOutputAndExperience() throws Exception {
        start();
        game.console("/blueprint profession choose @s life_artisan");
        // 33 points in all, 15 to EFFICIENCY and 18 to YIELD, each allocatePoint spending one
        // directly on the server.
        ProfessionStatManager.addUnspentPoints(game.player, 33);
        for (int i = 0; i < 15; i++) ProfessionStatManager.allocatePoint(game.player, ProfessionStat.EFFICIENCY);
        for (int i = 0; i < 18; i++) ProfessionStatManager.allocatePoint(game.player, ProfessionStat.YIELD);
        for (String skill : List.of("basic_processing", "patient_hands")) { // max fatigue 135
            game.console("/puffish_skills skill unlock @s blueprint:life_artisan " + skill);
        }
        int before = experience("blueprint:life_artisan");
        open("fiber_workstation", "flax_fiber 120");
        click(new int[] {ROW[0], ROW[1] + 18}); // Cloth: 2 flax, 40 ticks
        // 60 cloth use all 120 flax. Time: 60 × 40 = 2400 ticks, cut by 2% per EFFICIENCY point,
        // 15 × 2% = 30%, gives 1680. Fatigue: 60 × 2 = 120, above the limit of 100 seen in the
        // refusal test.
        quantity("60");
        assertEquals(1680, menu().getSelectedCraftTime(), "15 EFFICIENCY points: 2400 ticks - 30%");
        assertEquals(120, menu().getSelectedFatigueCost());
        click(CRAFT);
        game.tick(1680);
        assertFalse(station().isCrafting());
        // The output slot stops at a full stack of 64.
        assertEquals(64, menu().getSlot(0).getItem().getCount());
        // 18 YIELD points: each of the 60 a 36% chance of one more (5 or more: all but 1e-7); what does not fit drops on the block
        int dropped = 0;
        for (var entity : game.player.serverLevel().getAllEntities()) {
            if (entity instanceof ItemEntity drop && drop.getItem().is(item("cloth"))) dropped += drop.getItem().getCount();
        }
        // At most 120 cloth can come out, when every one of the 60 crafts adds one, and 120 - 64 =
        // 56 is the most that can drop; any drop needs at least 5 extras.
        assertTrue(dropped > 0 && dropped <= 56, "dropped " + dropped);
        // This take awards 120 base fatigue × 1.09 = 130.8, which the assertion expects as 131.
        click(OUTPUT);
        // 60 × 2 base fatigue for the 64 taken, +9% from YIELD
        assertEquals(before + 131, experience("blueprint:life_artisan"));
    }

    @Test
    void theQuantityIsClampedToOneAndToIngredientsAndOutputRoom() throws Exception {
        start();
        // 20 rods allow 20 crafts, but each craft makes 4 nail bundles and the output holds 64, so
        // 64 / 4 = 16 is the limit.
        open("smithing_workstation", "wrought_iron_rod 20");
        quantity("50");
        assertEquals(16, station().getSelectedQuantity(), "64 nails fit: 16 crafts of 4");
        assertEquals(16, menu().getMaxCraftable());
        button(QUANTITY_BASE);
        assertEquals(1, station().getSelectedQuantity(), "0 is raised to 1");
        quantity("3");
        click(CRAFT);
        game.tick(180);
        // After 3 crafts the output holds 12: (64 - 12) / 4 = 13 crafts still fit, fewer than the
        // 17 rods left, so asking for 20 gives 13.
        button(QUANTITY_BASE + 20);
        assertEquals(13, station().getSelectedQuantity(), "12 nails in the output: room for 13 crafts");
    }

    @Test
    void aRecipeWithASkillNeedsItUnlocked() throws Exception {
        start();
        // Exactly the 2 raw blackiron and 1 catalyst stone the ingot recipe takes.
        open("mining_workstation", "raw_blackiron 2", "smelting_catalyst_stone 1");
        assertFalse(menu().canCraftSelected(game.clientPlayer), "Craft is off");
        // Sent raw because the screen keeps Craft off; the server must refuse on its own, taking
        // no items and adding no fatigue.
        button(CRAFT_ID);
        assertEquals("You need the skill Basic Processing to craft this.", lastChat());
        assertFalse(station().isCrafting());
        assertEquals(2, count("raw_blackiron"));
        assertEquals(0, FatigueManager.getCurrentFatigue(game.player));

        game.console("/puffish_skills skill unlock @s blueprint:life_artisan basic_processing");
        game.tick();
        click(CRAFT);
        assertTrue(station().isCrafting());
        assertEquals(0, count("raw_blackiron"));
        assertEquals(1, FatigueManager.getCurrentFatigue(game.player), "basic_processing is tier 1");
    }

    @Test
    void tooMuchFatigueMissingIngredientsAndAFullOutputAreRefused() throws Exception {
        start();
        open("fiber_workstation", "flax_fiber 5");
        // 99 plus the bundle's cost of 2 is 101, over 100, so the craft is refused and all 5 flax
        // stay.
        FatigueManager.addFatigue(game.player, 99);
        game.tick();
        click(CRAFT);
        assertEquals("You are too tired: fatigue 99 plus a cost of 2 would go over 100.", lastChat());
        assertFalse(station().isCrafting());
        assertEquals(5, count("flax_fiber"));

        FatigueManager.reduceFatigue(game.player, 99);
        click(new int[] {ROW[0], ROW[1] + 18});
        click(CRAFT); // one cloth, left in the output
        game.tick(40);
        click(ROW);
        assertEquals(0, menu().getMaxCraftable(), "a fiber bundle does not go onto cloth");
        button(CRAFT_ID);
        assertEquals("Take the finished items out of the output slot first.", lastChat());

        click(OUTPUT); // the cloth is taken onto the cursor
        assertEquals(1, menu().getMaxCraftable(), "3 flax for one bundle");
        // One bundle uses the last 3 flax, so the raw Craft after it is refused for missing
        // ingredients; fatigue totals 2 for the cloth plus 2 for the bundle.
        button(QUANTITY_BASE + 1);
        click(CRAFT);
        game.tick(60);
        button(CRAFT_ID);
        assertEquals("You do not have the ingredients to craft 1 × Fiber Bundle.", lastChat());
        assertEquals(0, count("flax_fiber"));
        assertEquals(4, FatigueManager.getCurrentFatigue(game.player), "only the two crafts");
    }
}
