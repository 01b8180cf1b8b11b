/*
 * Exercises choosing a profession, spending stat points, level-up rewards, the client screens,
 * data surviving death and the End, and fatigue, against a started game. Server state is set by
 * console commands, payloads and direct manager calls. It is read back through the profession,
 * stat and fatigue managers, the skills API categories and the client's mirrored
 * BlueprintClientState, and a tick comes first so the sync can arrive. Window tests drive the real
 * client with xdotool: a key press spans two ticks, and clicks aim at text positions that
 * Drawn.frame records from the open screen. The point counts expected below grow by one per level,
 * plus a bonus at level 10.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.peldetra.blueprint.client.BlueprintClientState;
import com.peldetra.blueprint.client.screen.ProfessionProgressScreen;
import com.peldetra.blueprint.client.screen.ProfessionSelectionScreen;
import com.peldetra.blueprint.client.screen.ProfessionStatScreen;
import com.peldetra.blueprint.network.AllocateProfessionStatPayload;
import com.peldetra.blueprint.network.ChooseProfessionPayload;
import com.peldetra.blueprint.network.ProfessionSyncPayload;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.player.ProfessionManager.Profession;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionStatManager.ProfessionStat;
import com.peldetra.blueprint.player.ProfessionStatManager;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFWNativeX11;

/** E1-E7: choosing a profession, its stats, levels, screens, death and fatigue, as a player goes about them. */
class ProfessionTest {
    /**
     * Set by start and read by every helper; quit checks it for null in case start never ran.
     */
    private Game game;

    @AfterEach
    void quit() {
        if (game != null) game.quit();
    }

    private Game start(boolean window) throws Exception {
        game = Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine", "factionwar"), window);
        if (window) {
            assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
            assertNotNull(game.minecraft.getWindow(), "the window opens on the display");
            Thread.sleep(300); // the X server maps the window; its first events are taken in
            game.tick();
        }
        return game;
    }

    private void run(String... lines) {
        for (String line : lines) game.console(line);
    }

    private List<String> chat() {
        return game.player.connection.messages.stream().map(m -> m.text().getString()).toList();
    }

    private static Category category(Profession profession) {
        return SkillsAPI.getCategory(profession.categoryId()).orElseThrow();
    }

    private int stat(ProfessionStat stat) {
        return ProfessionStatManager.getAllocatedPoints(game.player, stat);
    }

    private void allocate(String stat, int times) {
        // All payloads are sent first as the client would, and the single tick afterward lets the
        // server handle them before the test reads the result.
        for (int i = 0; i < times; i++) PacketDistributor.sendToServer(new AllocateProfessionStatPayload(stat));
        game.tick();
    }

    // --- the window, as xdotool drives it

    private void xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
        Thread.sleep(150);
    }

    private String windowId() {
        return Long.toString(GLFWNativeX11.glfwGetX11Window(game.minecraft.getWindow().getWindow()));
    }

    private void press(String key) throws Exception {
        // Key down and key up are each followed by a tick, so the client sees the key held and
        // then released.
        xdotool("keydown", "--window", windowId(), key);
        game.tick();
        xdotool("keyup", "--window", windowId(), key);
        game.tick();
    }

    /** The open screen's frame, which draws its background once, under everything else. */
    private List<Drawn> shown() {
        List<Drawn> frame = Drawn.frame(game.minecraft.screen, -1, -1);
        // Checked on every call, so any screen the tests use must draw one full-screen fill as the
        // first thing in its frame.
        assertEquals(1, frame.stream().filter(Drawn::isBackground).count(), "one background a frame");
        assertTrue(frame.get(0).isBackground(), "the background under the text");
        return frame;
    }

    private List<String> shownText() {
        return shown().stream().filter(d -> !d.isBackground()).map(Drawn::text).toList();
    }

    /** A mouse click on the middle of the n-th (from 0) drawn text that reads label: a button's. */
    private void click(String label, int n) throws Exception {
        // n counts only drawn texts equal to label, so "+" with n 4 is the fifth plus button;
        // fewer matches fail with "no" and the label.
        Drawn at = shown().stream().filter(s -> label.equals(s.text())).skip(n).findFirst().orElseThrow(() -> new AssertionError("no " + label));
        // x plus three pixels a character aims at the middle of a label drawn about six pixels a
        // character, y plus 4 at the middle of the line, and click 1 is the left button.
        xdotool("mousemove", "--window", windowId(), Integer.toString(at.x() + label.length() * 3), Integer.toString(at.y() + 4), "click", "1");
        game.tick();
    }

    // --- one test per job

    @Test
    void e1KOpensTheSelectionAndAButtonChoosesTheProfession() throws Exception {
        start(true);
        // Five unspent points are planted before choosing, so the zero asserted afterward shows
        // that the choice resets stats.
        game.player.getPersistentData().put("blueprint_profession_stats", new CompoundTag());
        game.player.getPersistentData().getCompound("blueprint_profession_stats").putInt("unspent_points", 5);

        press("k");
        assertInstanceOf(ProfessionSelectionScreen.class, game.minecraft.screen);
        click("Smith", 0);
        game.tick();

        assertEquals(Profession.SMITHING, ProfessionManager.getChosenProfession(game.player).orElseThrow());
        assertEquals(0, ProfessionStatManager.getUnspentPoints(game.player), "stats reset");
        // Only the chosen profession's category is unlocked; every other one stays locked.
        for (Profession p : Profession.values()) assertEquals(p == Profession.SMITHING, category(p).isUnlocked(game.player), p.id());
        assertEquals(Profession.SMITHING, BlueprintClientState.getChosenProfession(), "client synced");
        assertTrue(chat().contains("Your profession is now Smith."));
        assertTrue(game.minecraft.screen == null);
    }

    @Test
    void e2TheCommandChoosesForPlayers() throws Exception {
        start(false);
        // The mage category is unlocked with 600 experience beforehand, so the choice is seen to
        // erase it back to 0 while leaving it unlocked.
        run("/puffish_skills category unlock Dev blueprint:mage", "/puffish_skills experience add Dev blueprint:mage 600");

        // @a selects every player; there is one here, hence "1 player(s)".
        run("/blueprint profession choose @a mage", "tick 1");

        assertEquals(Profession.MAGE, ProfessionManager.getChosenProfession(game.player).orElseThrow());
        for (Profession p : Profession.values()) assertEquals(p == Profession.MAGE, category(p).isUnlocked(game.player), p.id());
        assertEquals(0, category(Profession.MAGE).getExperience().orElseThrow().getTotal(game.player), "category erased");
        assertEquals(Profession.MAGE, BlueprintClientState.getChosenProfession());
        assertTrue(chat().containsAll(List.of("Your profession is now Mage.", "Set the Mage profession for 1 player(s).")));

        run("/blueprint profession choose Dev bard");
        assertEquals("Unknown profession: bard", chat().get(chat().size() - 1));
    }

    @Test
    void e3JOpensTheStatScreenAndPlusSpendsAPoint() throws Exception {
        start(true);
        // 100 experience pays one point, the one spent below.
        run("/blueprint profession choose Dev smithing", "/puffish_skills experience add Dev blueprint:smithing 100", "tick 1");

        press("j");
        assertInstanceOf(ProfessionStatScreen.class, game.minecraft.screen);
        assertTrue(shownText().contains("Unspent points: 1"));
        click("+", 4); // smithing's rows: vitality, agility, guard, efficiency, focus
        game.tick();

        assertEquals(1, stat(ProfessionStat.FOCUS));
        assertEquals(0, ProfessionStatManager.getUnspentPoints(game.player));
        assertEquals(1, BlueprintClientState.getAllocatedStat(ProfessionStat.FOCUS), "client synced");
    }

    @Test
    void e4ALevelUpPaysPointsWithTitleParticlesSoundsAndChat() throws Exception {
        start(false);
        run("/blueprint profession choose Dev warrior", "tick 1");
        int said = chat().size();

        // 5500 experience reaches level 10, which pays 10 points plus the level-10 bonus, 11 in
        // all.
        run("/puffish_skills experience add Dev blueprint:warrior 5500", "tick 1");

        assertEquals(11, ProfessionStatManager.getUnspentPoints(game.player), "10 levels and the bonus of level 10");
        // The first line after the experience command is left out of the comparison.
        List<String> lines = chat().subList(said + 1, chat().size());
        assertEquals(List.of("Your Warrior profession reached level 10!",
                "You gained 11 stat points (11 unspent). Press J to spend them.",
                "Level 1 milestone unlocked: Combat Oath",
                "Level 10 milestone unlocked: Guard Breaker",
                "Passives: 11 unspent points"), lines);
        // Title and subtitle are checked among the packets sent to the player, and particles and
        // sound in the level's records.
        assertTrue(game.player.connection.sentPackets.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t && t.text().getString().equals("Level Up!")));
        assertTrue(game.player.connection.sentPackets.stream().anyMatch(p -> p instanceof ClientboundSetSubtitleTextPacket t && t.text().getString().equals("Warrior reached level 10")));
        assertTrue(game.player.serverLevel().sentParticles.stream().anyMatch(p -> p.particle() == ParticleTypes.TOTEM_OF_UNDYING));
        assertTrue(game.player.serverLevel().playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.PLAYER_LEVELUP));
        assertEquals(10, BlueprintClientState.getProfessionLevel());
        assertEquals(11, BlueprintClientState.getUnspentPoints());
    }

    @Test
    void e5KShowsTheProgressScreenOnceAProfessionIsChosen() throws Exception {
        start(true);
        run("/blueprint profession choose Dev smithing", "/puffish_skills experience add Dev blueprint:smithing 5500", "tick 1");

        press("k");
        assertInstanceOf(ProfessionProgressScreen.class, game.minecraft.screen);
        List<String> text = shownText();
        assertTrue(text.containsAll(List.of("Profession: Smith", "Level: 10", "Level 10: Forgework (unlocked)",
                "Level 20: Armorsmith (locked)", "Max health +2")), text.toString());
    }

    /**
     * Snapshots each persistent-data compound whose key starts with "blueprint_", copied so that
     * later writes to the player's tag cannot change the snapshot; TreeMap keeps the keys sorted.
     */
    private Map<String, CompoundTag> dataRoots() {
        Map<String, CompoundTag> roots = new TreeMap<>();
        CompoundTag data = game.player.getPersistentData();
        for (String key : data.getAllKeys()) {
            if (key.startsWith("blueprint_") && data.contains(key, Tag.TAG_COMPOUND)) roots.put(key, data.getCompound(key).copy());
        }
        return roots;
    }

    @Test
    void e6DeathAndReturnFromTheEndKeepTheDataAndResyncTheClient() throws Exception {
        start(false);
        run("/blueprint profession choose Dev smithing", "/puffish_skills experience add Dev blueprint:smithing 600", "tick 1");
        allocate("focus", 2);
        FatigueManager.addFatigue(game.player, 7);
        // A mine root is planted by hand so the survival check covers it too.
        game.player.getPersistentData().put("blueprint_mine", new CompoundTag());
        game.player.getPersistentData().getCompound("blueprint_mine").putString("return_dimension", "minecraft:overworld");
        game.tick();
        assertTrue(dataRoots().keySet().containsAll(List.of("blueprint_profession", "blueprint_profession_stats",
                "blueprint_profession_progression", "blueprint_fatigue", "blueprint_mine")), dataRoots().keySet().toString());

        // Clearing the client's profession before each way proves that the value read afterward
        // came from a fresh sync.
        for (String way : List.of("/kill @s", "respawn end")) {
            ServerPlayer old = game.player;
            Map<String, CompoundTag> before = dataRoots();
            BlueprintClientState.clearChosenProfession();
            run(way, "tick 1");
            // Death and leaving the End each replace the ServerPlayer object, which is what the
            // data must survive.
            assertNotSame(old, game.player, way);
            Map<String, CompoundTag> after = dataRoots();
            // Each root present before must be equal afterward; roots that appear only afterward
            // are not checked.
            before.forEach((root, data) -> assertEquals(data, after.get(root), way + ": " + root));
            assertEquals(Profession.SMITHING, BlueprintClientState.getChosenProfession(), way + ": client synced");
            assertEquals(2, BlueprintClientState.getAllocatedStat(ProfessionStat.FOCUS), way);
        }
        assertTrue(game.clientReceived.get(game.clientReceived.size() - 1) instanceof ProfessionSyncPayload);
    }

    @Test
    void e7FatigueDecaysAndItsMaximumGrowsWithSkillsAndFocus() throws Exception {
        start(false);
        run("/blueprint profession choose Dev smithing", "tick 1");
        // The maximum fatigue worked through: base 100, apprentice adds 20 (120), masterwork adds
        // 30 (150), and one focus point adds 4 (154).
        assertEquals(100, FatigueManager.getMaxFatigue(game.player));
        run("/puffish_skills skill unlock Dev blueprint:smithing apprentice");
        assertEquals(120, FatigueManager.getMaxFatigue(game.player));
        run("/puffish_skills skill unlock Dev blueprint:smithing masterwork");
        assertEquals(150, FatigueManager.getMaxFatigue(game.player));
        run("/puffish_skills experience add Dev blueprint:smithing 100", "tick 1");
        allocate("focus", 1);
        assertEquals(154, FatigueManager.getMaxFatigue(game.player));

        // The call returns 5 here, equal to the amount asked for.
        assertEquals(5, FatigueManager.addFatigue(game.player, 5));
        // Five holds through 599 ticks and drops on the 600th; 1200 more ticks drop two more, so
        // fatigue decays one point every 600 ticks.
        game.tick(599);
        assertEquals(5, FatigueManager.getCurrentFatigue(game.player));
        game.tick(1);
        assertEquals(4, FatigueManager.getCurrentFatigue(game.player));
        game.tick(1200);
        assertEquals(2, FatigueManager.getCurrentFatigue(game.player));
    }

    // --- the rules these jobs rest on

    @Test
    void aSecondChoiceIsRefusedAndChangesNothing() throws Exception {
        start(false);
        // The first choice arrives as a client payload, as the selection screen would send it.
        PacketDistributor.sendToServer(new ChooseProfessionPayload("smithing"));
        run("tick 1", "/puffish_skills experience add Dev blueprint:smithing 600", "tick 1");
        // The count of received payloads is noted, so only those arriving after the refused choice
        // are searched for a sync.
        int syncs = game.clientReceived.size();

        PacketDistributor.sendToServer(new ChooseProfessionPayload("warrior"));
        run("tick 1");
        assertEquals("Dev has already chosen the Smith profession.", chat().get(chat().size() - 1));
        assertTrue(game.clientReceived.subList(syncs, game.clientReceived.size()).stream().anyMatch(p -> p instanceof ProfessionSyncPayload),
                "the client is brought back to the server's state");
        run("/blueprint profession choose Dev warrior");
        assertEquals("Dev has already chosen the Smith profession.", chat().get(chat().size() - 1));

        assertEquals(Profession.SMITHING, ProfessionManager.getChosenProfession(game.player).orElseThrow());
        // The 600 experience paid 3 points before the refused choice, and they are all still
        // there.
        assertEquals(3, ProfessionStatManager.getUnspentPoints(game.player), "stats kept");
        assertTrue(category(Profession.SMITHING).isUnlocked(game.player));
        assertFalse(category(Profession.WARRIOR).isUnlocked(game.player));
        assertEquals(600, category(Profession.SMITHING).getExperience().orElseThrow().getTotal(game.player), "category kept");
    }

    @Test
    void aStatStopsAtItsCapAndOnlyAllowedStatsTakePoints() throws Exception {
        start(false);
        // 17100 experience reaches level 18: 18 points plus the level-10 bonus makes 19.
        run("/blueprint profession choose Dev smithing", "/puffish_skills experience add Dev blueprint:smithing 17100", "tick 1");
        assertEquals(19, ProfessionStatManager.getUnspentPoints(game.player), "level 18");

        // Of 19 attempts only 18 land before the cap, leaving 1, and the refused power point
        // leaves that 1 unspent.
        allocate("focus", 19);
        assertEquals(18, stat(ProfessionStat.FOCUS), "smithing's focus cap");
        allocate("power", 1);
        assertEquals(0, stat(ProfessionStat.POWER), "power is not a smithing stat");
        assertEquals(1, ProfessionStatManager.getUnspentPoints(game.player));
        assertEquals(18, BlueprintClientState.getAllocatedStat(ProfessionStat.FOCUS));
    }

    @Test
    void noPointIsSpentWithoutAnUnspentOne() throws Exception {
        start(false);
        run("/blueprint profession choose Dev life_artisan", "tick 1");
        // Without experience there is no point to spend, so yield stays 0.
        allocate("yield", 1);
        assertEquals(0, stat(ProfessionStat.YIELD));

        run("/puffish_skills experience add Dev blueprint:life_artisan 100", "tick 1");
        // 100 experience pays one point; the first attempt spends it and the second finds none.
        allocate("yield", 2);
        assertEquals(1, stat(ProfessionStat.YIELD));
        assertEquals(0, ProfessionStatManager.getUnspentPoints(game.player));
    }

    @Test
    void pointsArePaidOncePerLevel() throws Exception {
        start(false);
        // 4500 experience reaches level 9, paying one point per level.
        run("/blueprint profession choose Dev ranger", "tick 1", "/puffish_skills experience add Dev blueprint:ranger 4500", "tick 5");
        assertEquals(9, ProfessionStatManager.getUnspentPoints(game.player), "level 9");

        // The total of 7800 reaches level 12: 12 points plus the level-10 bonus makes 13, yet only
        // one level-up line is sent per experience gain, two in all.
        run("/puffish_skills experience add Dev blueprint:ranger 3300", "tick 5");
        assertEquals(13, ProfessionStatManager.getUnspentPoints(game.player), "levels 10 to 12 and the bonus of level 10");
        long levelUps = chat().stream().filter(line -> line.startsWith("Your Ranger profession reached")).count();
        assertEquals(2, levelUps);
    }

    @Test
    void milestoneLinesNameEachMilestoneCrossedOnce() throws Exception {
        start(false);
        run("/blueprint profession choose Dev priest", "/puffish_skills experience add Dev blueprint:priest 5500", "tick 1");
        int said = chat().size();

        // Level 10 was announced by the first gain, so only the milestones at 20 and 30 appear
        // here.
        run("/puffish_skills experience add Dev blueprint:priest 41000", "tick 1"); // level 10 to 30
        List<String> milestones = chat().subList(said, chat().size()).stream().filter(l -> l.contains("milestone")).toList();
        assertEquals(List.of("Level 20 milestone unlocked: Benediction", "Level 30 milestone unlocked: Purification"), milestones);

        said = chat().size();
        // 16500 more reaches level 35, with no milestone between 31 and 35, though the level-up
        // line is still sent.
        run("/puffish_skills experience add Dev blueprint:priest 16500", "tick 1"); // level 35
        assertTrue(chat().subList(said, chat().size()).stream().noneMatch(l -> l.contains("milestone")));
        assertTrue(chat().contains("Your Priest profession reached level 35!"));
    }
}
