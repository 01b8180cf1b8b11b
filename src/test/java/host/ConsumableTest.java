/*
 * Drives a started game through item use the way a player does it: items are given by command,
 * used with the "useitem" console line, and the clock is advanced so that each assertion lands
 * just before or just after a use completes. Each test starts its own game into the test-run
 * folder, and the after-each hook quits it, so no player state carries from one test to the next.
 * Most tests run without a window. The reset-potion test opens one and sends a real K press
 * through xdotool, addressing the window by its X11 id taken from the GLFW handle.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.peldetra.blueprint.client.BlueprintClientState;
import com.peldetra.blueprint.client.screen.ProfessionSelectionScreen;
import com.peldetra.blueprint.item.FatigueReliefPotionItem;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionManager.Profession;
import com.peldetra.blueprint.player.ProfessionStatManager;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFWNativeX11;

/** F1-F4: eating, medical items and the two potions, used from the hotbar as a player does. */
class ConsumableTest {
    /**
     * Set by start and read by every helper; it stays null only when a test fails before starting,
     * which quit checks for.
     */
    private Game game;

    @AfterEach
    void quit() {
        if (game != null) game.quit();
    }

    /**
     * With window true, a missing DISPLAY skips the test instead of failing it, and the short
     * sleep and single tick let the new window settle before any input is sent.
     */
    private void start(boolean window) throws Exception {
        game = Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine", "factionwar"), window);
        if (window) {
            assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
            assertNotNull(game.minecraft.getWindow(), "the window opens on the display");
            Thread.sleep(300);
            game.tick();
        }
    }

    private void run(String... lines) {
        for (String line : lines) game.console(line);
    }

    private ItemStack held() {
        return game.player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    private int food() {
        return game.player.getFoodData().getFoodLevel();
    }

    private float saturation() {
        return game.player.getFoodData().getSaturationLevel();
    }

    private void xdotool(String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        // A nonzero exit from xdotool fails the test, with the command line as the message; the
        // pause afterward gives the X server time to deliver the event before the next tick reads
        // it.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
        Thread.sleep(150);
    }

    // --- one test per job

    @Test
    void f1FoodGivesItsNutritionAndSaturationAndRationsAreEatenWhenFull() throws Exception {
        start(false);
        run("/give @s blueprint:dried_rations 1", "/give @s blueprint:jerky 1");

        // Food starts at 20, yet rations are still eaten: 32 ticks complete the use, and
        // saturation rises from the starting 5.0 by 3.6.
        run("useitem", "tick 32");
        assertTrue(held().isEmpty(), "dried rations are always edible");
        assertEquals(20, food());
        assertEquals(5.0F + 3.6F, saturation(), 1e-4);

        // Hunger at amplifier 255 for 3 seconds drains saturation to 0 and then food, leaving at
        // most 10 so the jerky can be eaten.
        run("/effect give @s minecraft:hunger 3 255", "tick 60");
        assertEquals(0.0F, saturation());
        int hungry = food();
        assertTrue(hungry <= 10, "hungry: " + hungry);
        // Slot 1 holds the jerky given second; at 31 ticks food is unchanged, and the 32nd tick
        // completes eating, adding 5 food and setting saturation to 7.5.
        run("select 1", "useitem", "tick 31");
        assertEquals(hungry, food(), "still chewing");
        run("tick 1");
        assertTrue(held().isEmpty());
        assertEquals(hungry + 5, food());
        assertEquals(7.5F, saturation(), 1e-4);
    }

    @Test
    void f2ABandageIsUsedForItsTimeThenHealsGivesItsEffectAndCoolsDown() throws Exception {
        start(false);
        // Damage 8 from full health 20 leaves the 12 checked below.
        run("/give @s blueprint:bandage 2", "/damage @s 8");
        assertEquals(12.0F, game.player.getHealth());

        // At 27 ticks the bandage is still in use with the brush animation, neither consumed nor
        // healing; the 28th tick completes it.
        run("useitem", "tick 27");
        assertEquals(UseAnim.BRUSH, game.player.getUseItem().getUseAnimation());
        assertEquals(2, held().getCount());
        assertEquals(12.0F, game.player.getHealth());
        run("tick 1");

        // Completion takes one bandage, heals 3 (12 to 15), gives a 60-tick Regeneration at
        // amplifier 0, and puts the item still in hand on cooldown.
        assertFalse(game.player.isUsingItem());
        assertEquals(1, held().getCount());
        assertEquals(15.0F, game.player.getHealth());
        MobEffectInstance regeneration = game.player.getEffect(MobEffects.REGENERATION);
        assertEquals(60, regeneration.getDuration());
        assertEquals(0, regeneration.getAmplifier());
        assertTrue(game.player.getCooldowns().isOnCooldown(held().getItem()));
    }

    @Test
    void f3TheFatigueReliefPotionLowersFatigue() throws Exception {
        start(false);
        // A profession is chosen first, and fatigue is then added directly to 32 so the potion has
        // something to lower.
        run("/blueprint profession choose @s smithing", "/give @s blueprint:fatigue_relief_potion 2");
        FatigueManager.addFatigue(game.player, 32);

        run("useitem", "tick 32");
        assertEquals(32 - FatigueReliefPotionItem.FATIGUE_RELIEF_AMOUNT, FatigueManager.getCurrentFatigue(game.player));
        assertEquals(1, held().getCount());
        // The remaining fatigue, 32 minus one relief, is expected to reach exactly 0 after the
        // second potion, which is the floor the message names.
        run("useitem", "tick 32");
        assertEquals(0, FatigueManager.getCurrentFatigue(game.player), "never below 0");
    }

    @Test
    void f4TheResetPotionClearsTheProfessionAndKOffersTheSelectionAgain() throws Exception {
        start(true);
        // 600 smithing experience pays unspent points, so the reset can be seen to clear them.
        run("/blueprint profession choose @s smithing", "/puffish_skills experience add Dev blueprint:smithing 600", "tick 1");
        assertTrue(ProfessionStatManager.getUnspentPoints(game.player) > 0);
        run("/give @s blueprint:reset_potion 1", "useitem", "tick 32");

        assertTrue(held().isEmpty());
        // The reset clears the chosen profession, the unspent points and the progression compound,
        // and it relocks every profession's skill category at zero experience.
        assertTrue(ProfessionManager.getChosenProfession(game.player).isEmpty());
        assertEquals(0, ProfessionStatManager.getUnspentPoints(game.player));
        assertFalse(game.player.getPersistentData().contains("blueprint_profession_progression"));
        for (Profession p : Profession.values()) {
            Category category = SkillsAPI.getCategory(p.categoryId()).orElseThrow();
            assertFalse(category.isUnlocked(game.player), p.id());
            assertEquals(0, category.getExperience().orElseThrow().getTotal(game.player), p.id());
        }
        assertNull(BlueprintClientState.getChosenProfession(), "client synced");
        assertEquals("Your profession has been reset. Press K to choose a new one.",
                game.player.connection.messages.get(game.player.connection.messages.size() - 1).text().getString());

        String window = Long.toString(GLFWNativeX11.glfwGetX11Window(game.minecraft.getWindow().getWindow()));
        xdotool("keydown", "--window", window, "k");
        game.tick();
        xdotool("keyup", "--window", window, "k");
        game.tick();
        // With no profession chosen, K opens the selection screen.
        assertInstanceOf(ProfessionSelectionScreen.class, game.minecraft.screen);
    }

    // --- the rules these jobs rest on

    @Test
    void ordinaryFoodIsRefusedAtFullHunger() throws Exception {
        start(false);
        // Jerky at full food is refused: after 40 ticks the player is not using an item and keeps
        // the jerky, food 20 and saturation 5.0.
        run("/give @s blueprint:jerky 1", "useitem", "tick 40");
        assertFalse(game.player.isUsingItem());
        assertEquals(1, held().getCount());
        assertEquals(20, food());
        assertEquals(5.0F, saturation());
    }

    @Test
    void eachUseGivesItsOwnFreshEffects() throws Exception {
        start(false);
        run("/give @s blueprint:bandage 2", "/damage @s 10", "useitem", "tick 28");
        MobEffectInstance first = game.player.getEffect(MobEffects.REGENERATION);
        // 100 more ticks outlast the 60-tick effect, so the kept instance reads 0 and the effect
        // is gone.
        run("tick 100");
        assertEquals(0, first.getDuration());
        assertFalse(game.player.hasEffect(MobEffects.REGENERATION));

        // The second use's effect reads 60 ticks again, so each use applies a new instance instead
        // of reusing the one that ran down.
        run("useitem", "tick 28");
        assertEquals(60, game.player.getEffect(MobEffects.REGENERATION).getDuration(), "not the first use's run-down instance");
    }
}
