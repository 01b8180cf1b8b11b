/*
 * Plays one game through a quit and a fresh start on the same game folder, and checks what
 * survives: a mine entrance, a workbench caught mid-craft with its contents and progress, the
 * chosen profession with its allocated stats and synced level, the player's position and
 * inventory, and a shop villager bound to its shop. The world folder is wiped first, so the run
 * begins from nothing. start builds the game on that folder, and restart quits, clears the skills
 * API state and starts again. Small helpers turn chat lines, bench slots and item stacks into
 * strings, so whole lists can be compared.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.blueprint.block.entity.BlueprintWorkbenchBlockEntity;
import com.peldetra.blueprint.menu.BlueprintWorkbenchMenu;
import com.peldetra.blueprint.menu.ShopMenu;
import com.peldetra.blueprint.network.AllocateProfessionStatPayload;
import com.peldetra.blueprint.network.ProfessionSyncPayload;
import com.peldetra.blueprint.network.StartBlueprintCraftPayload;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionManager.Profession;
import com.peldetra.blueprint.player.ProfessionStatManager;
import com.peldetra.blueprint.player.ProfessionStatManager.ProfessionStat;
import com.peldetra.blueprint.shop.ShopNpcData;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.puffish.skillsmod.api.SkillsAPI;
import org.junit.jupiter.api.Test;

/** Issue 10: what the game keeps across a restart (quit, then a start on the same game folder). */
class RestartTest {
    /**
     * Both starts use this folder, so the second start reloads the world the quit saved.
     */
    private static final Path GAME_DIR = Path.of("target", "test-run");
    /**
     * The workbench is placed here by /setblock 2 0 0 and read back here by bench(), so the two
     * must agree.
     */
    private static final BlockPos BENCH = new BlockPos(2, 0, 0);
    /**
     * The exact line the entrance list prints for the entrance this test defines; after the
     * restart it is compared with the last chat message.
     */
    private static final String ENTRANCE = "north: Safe Mine (Beginner) in minecraft:overworld, from 5 0 5 to 6 2 6";

    /** A game whose world is kept in GAME_DIR/world. */
    private static Game start() throws Exception {
        // Both the first start and the restart go through this call, so the restarted game gets
        // the same mods and flags.
        return Game.start(GAME_DIR, List.of("puffish_skills", "spell_engine", "factionwar"), false, true);
    }

    /** Quits (which saves) and starts again; a new JVM would have no Pufferfish's Skills state left, so none is. */
    private static Game restart(Game game) throws Exception {
        // Quitting saves the world, and the check after it confirms the game stopped before a new
        // one starts on the same folder.
        game.console("quit");
        assertFalse(game.isRunning());
        // Loading an empty tag resets the skills API's in-memory data, so any skills experience
        // seen after the restart must come from the saved world.
        SkillsAPI.load(new CompoundTag());
        return start();
    }

    private static void newWorld() throws Exception {
        // Only the world subfolder is removed; the rest of the game folder stays.
        Path world = GAME_DIR.resolve("world");
        // A first run has no world yet, so there is nothing to delete.
        if (!Files.exists(world)) return;
        try (Stream<Path> walk = Files.walk(world)) {
            // The walk is collected into a list before any delete, and reverse order puts deeper
            // paths before their parents, so each directory is already empty when its turn comes.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    private static void run(Game game, String... lines) {
        // Lines run in order, so each command sees the effects of the ones before it.
        for (String line : lines) game.console(line);
    }

    private static String lastChat(Game game) {
        var messages = game.player.connection.messages;
        // This throws if no message has arrived, so callers first run a command that replies.
        return messages.get(messages.size() - 1).text().getString();
    }

    private static String id(ItemStack stack) {
        // An empty stack gives an empty string, and any other stack gives its registry id and
        // count: three jerky give "blueprint:jerky x3".
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount();
    }

    private static List<String> bench(Game game) {
        var handler = ((BlueprintWorkbenchBlockEntity) game.server.overworld().getBlockEntity(BENCH)).getItemHandler();
        // Slots 0, 1 and 2 hold the inputs and slot 11 the result. The assertions show the inputs
        // filled and slot 11 empty mid-craft, then the reverse once the craft ends.
        return Stream.of(0, 1, 2, 11).map(slot -> id(handler.getStackInSlot(slot))).toList();
    }

    @Test
    void aRestartKeepsTheMineEntranceTheWorkbenchMidCraftAndTheProfessionWithItsStats() throws Exception {
        // Starting with no world keeps saved state from an earlier run out of this one.
        newWorld();
        Game game = start();
        // The smithing profession is chosen and given 600 experience, which is what the sync
        // payload later reports as level 3. The tick lets the server act on the commands.
        run(game, "/blueprint mine entrance define north safe_beginner 5 0 5 6 2 6",
                "/blueprint profession choose Dev smithing", "/puffish_skills experience add Dev blueprint:smithing 600", "tick 1");
        // Two vitality points are allocated through the client packet, so the value read back
        // after the restart is 2.
        for (int i = 0; i < 2; i++) PacketDistributor.sendToServer(new AllocateProfessionStatPayload(ProfessionStat.VITALITY.id()));
        // Places the bench at BENCH, hands out the blueprint scroll for a steel ingot, its two
        // materials and three jerky, and uses the block so its menu opens on the tick.
        run(game, "/setblock 2 0 0 blueprint:blueprint_workbench", "/blueprint give @s \"blueprint:steel_ingot\"",
                "/give @s blueprint:blackiron_ingot 2", "/give @s blueprint:smelting_catalyst_stone 1", "/give @s blueprint:jerky 3", "use 2 0 0", "tick 1");
        // Shift-clicks from the hotbar (menu slots 39-47): the scroll and both materials go to their slots
        int containerId = game.clientPlayer.containerMenu.containerId;
        // Menu slots 39 to 41 are the first three hotbar slots, which hold the scroll, the two
        // ingots and the catalyst in the order they were given. The jerky in the fourth slot stays
        // behind and is later found in inventory slot 3.
        for (int slot = 39; slot < 42; slot++) game.minecraft.gameMode.handleInventoryMouseClick(containerId, slot, 0, ClickType.QUICK_MOVE, game.clientPlayer);
        // The craft is started by packet. The twenty ticks that follow run part of it, so the quit
        // catches it in progress.
        PacketDistributor.sendToServer(new StartBlueprintCraftPayload(BENCH));
        // Moving to 3 0 1 puts the player at the block centre, which is why x 3.5 and z 1.5 are
        // expected after the restart. The villager created here is later expected at x 3.5 too.
        run(game, "tick 20", "/tp 3 0 1", "/blueprint shop npc create blueprint:general_store");
        BlueprintWorkbenchBlockEntity before = (BlueprintWorkbenchBlockEntity) game.server.overworld().getBlockEntity(BENCH);
        assertTrue(before.isCrafting());
        int progress = before.getProgress();
        List<String> contents = bench(game);
        assertEquals(List.of("blueprint:common_blueprint_scroll x1", "blueprint:blackiron_ingot x2", "blueprint:smelting_catalyst_stone x1", ""), contents);
        // The game time is recorded to show that the restart neither loses nor adds ticks.
        long time = game.server.overworld().getGameTime();

        // From here on, only what the world saved, or what is rebuilt from it, can show up.
        game = restart(game);
        assertEquals(time, game.server.overworld().getGameTime());
        assertEquals(3.5, game.player.getX());
        assertEquals(1.5, game.player.getZ());
        assertEquals("blueprint:jerky x3", id(game.player.getInventory().getItem(3)));
        run(game, "/blueprint mine entrance list");
        assertEquals(ENTRANCE, lastChat(game));
        // The profession, its stats and its level (from Pufferfish's Skills) reach the client at login
        assertEquals(Profession.SMITHING, ProfessionManager.getChosenProfession(game.player).orElseThrow());
        assertEquals(2, ProfessionStatManager.getAllocatedPoints(game.player, ProfessionStat.VITALITY));
        // reduce keeps the last sync payload the client received, so any earlier ones are ignored.
        ProfessionSyncPayload sync = (ProfessionSyncPayload) game.clientReceived.stream().filter(p -> p instanceof ProfessionSyncPayload).reduce((a, b) -> b).orElseThrow();
        assertEquals("smithing", sync.professionId());
        assertEquals(3, sync.level());
        assertEquals(1, sync.unspentPoints());
        // The workbench: the same contents and progress, seen on the screen; the craft goes on to its end, fatigue charged once
        assertEquals(contents, bench(game));
        // Opening the bench runs one more tick, which is why the screen shows the saved progress
        // plus one.
        run(game, "use 2 0 0", "tick 1");
        BlueprintWorkbenchMenu menu = assertInstanceOf(BlueprintWorkbenchMenu.class, game.clientPlayer.containerMenu);
        assertTrue(menu.isCrafting());
        assertEquals(progress + 1, menu.getProgress()); // one tick on
        // Fatigue is read before the craft ends. It must already be above zero and must not rise
        // when the craft completes, so the cost is charged only once across the restart.
        int fatigue = FatigueManager.getCurrentFatigue(game.player);
        assertTrue(fatigue > 0);
        // Sixty more ticks end the craft: the three input slots empty and one steel ingot lands in
        // slot 11.
        run(game, "tick 60");
        assertEquals(List.of("", "", "", "blueprint:steel_ingot x1"), bench(game));
        assertEquals(fatigue, FatigueManager.getCurrentFatigue(game.player));
        // The shop villager made before the quit is still there, bound to its shop, and opens it
        Villager npc = (Villager) game.server.overworld().getAllEntities().stream().filter(e -> e instanceof Villager).findFirst().orElseThrow();
        assertEquals("blueprint:general_store", ShopNpcData.getShopId(npc));
        assertEquals(3.5, npc.getX());
        assertTrue(npc.isNoAi());
        // Interacting with the nearest villager opens its shop menu on the following tick.
        run(game, "interact @e[type=minecraft:villager,limit=1,sort=nearest]", "tick 1");
        assertInstanceOf(ShopMenu.class, game.clientPlayer.containerMenu);
        game.quit();
    }
}
