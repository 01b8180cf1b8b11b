/*
 * Tests mine entrances, slots, exits and resets end to end against a started game, through console
 * commands and ticks. Every test starts with the profile "north" defined as a small box near the
 * origin for the safe beginner tier. A teleport into that box and one tick move the player into
 * the mine dimension, where the profile's slot is built around a fixed spawn. Helpers read the
 * player's chat from the connection's recorded messages and check the block under the slot-1
 * spawn. A broken platform there shows as air until a reset rebuilds it as stone bricks. The tests
 * cover the commands, the exit pad, the reset clock, a missing dimension and two players sharing a
 * slot.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.blueprint.mine.MineConstants;
import com.peldetra.blueprint.mine.MineSavedData;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** H1-H5: mine entrances, instances, exits and resets, from the console as a player tries them. */
class MineTest {
    /** Slot 1's platform block under its spawn (824, 72, 24), and a corner of its bedrock floor. */
    private static final BlockPos UNDER_SPAWN = new BlockPos(824, 71, 24);
    /**
     * Where entering slot 1 places a player: the middle of the block above UNDER_SPAWN.
     */
    private static final Vec3 SPAWN = new Vec3(824.5, 72.0, 24.5);
    /**
     * Where a player who walked in is returned: /tp 5 0 5 centres x and z to 5.5, and y stays 0.
     */
    private static final Vec3 ENTRANCE = new Vec3(5.5, 0.0, 5.5);
    /**
     * Announcement texts the clock test waits for, each expected on one exact tick.
     */
    private static final String FIVE = "All mines will be reset in 5 minutes.";
    private static final String ONE = "All mines will be reset in 1 minute.";

    private static Game start() throws Exception {
        Game game = Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine", "factionwar"), false);
        // The box runs from 5 0 5 to 6 2 6, so walkIn's /tp 5 0 5 lands inside it.
        game.console("/blueprint mine entrance define north safe_beginner 5 0 5 6 2 6");
        return game;
    }

    /**
     * Every chat line sent to the player so far, in order; tests record its size before an action
     * and compare only what comes after.
     */
    private static List<String> said(ServerPlayer player) {
        return player.connection.messages.stream().map(m -> m.text().getString()).toList();
    }

    /**
     * Throws an index error if the player has been sent no message yet.
     */
    private static String last(ServerPlayer player) {
        List<String> said = said(player);
        return said.get(said.size() - 1);
    }

    private static ServerLevel mine(Game game) {
        return game.server.getLevel(MineConstants.MINE_DIMENSION);
    }

    private static Block under(Game game) {
        return mine(game).getBlockState(UNDER_SPAWN).getBlock();
    }

    /**
     * One tick is enough for the entrance check to move the player; the assertion fails here
     * rather than in a later, less clear step.
     */
    private static void walkIn(Game game) {
        game.console("/tp 5 0 5");
        game.console("tick 1");
        assertEquals(MineConstants.MINE_DIMENSION, game.player.level().dimension());
    }

    /** Inside the slot, breaks the platform under the spawn, so a rebuild shows. */
    private static void breakPlatform(Game game) {
        game.console("/setblock 824 71 24 minecraft:air");
        assertEquals(Blocks.AIR, under(game));
    }

    @Test
    void h1EntrancesAreDefinedListedAndRemoved() throws Exception {
        Game game = start();
        // Corners given in reverse are echoed as typed in the definition message, while status and
        // list report the smaller corner first: from 0 3 20 to 1 4 21.
        game.console("/blueprint mine entrance define deep outlaw_peak 1 4 21 0 3 20");
        assertEquals("Mine entrance deep (Outlaw Mine (Peak)) defined from 1 4 21 to 0 3 20.", last(game.player));
        int before = said(game.player).size();
        game.console("/blueprint mine status");
        game.console("/blueprint mine entrance list");
        List<String> both = List.of("deep: Outlaw Mine (Peak) in minecraft:overworld, from 0 3 20 to 1 4 21",
                "north: Safe Mine (Beginner) in minecraft:overworld, from 5 0 5 to 6 2 6");
        // Status and list each print both profiles sorted by name, so the four new lines are the
        // same pair twice.
        assertEquals(List.of(both.get(0), both.get(1), both.get(0), both.get(1)), said(game.player).subList(before, before + 4));
        game.console("/blueprint mine entrance remove north");
        assertEquals("Mine entrance north removed.", last(game.player));
        game.console("/blueprint mine entrance remove deep");
        game.console("/blueprint mine status");
        assertEquals("No mine entrances are defined.", last(game.player));
    }

    @Test
    void h2WalkingIntoAnEntranceBuildsTheSlotAndMovesThePlayerIn() throws Exception {
        Game game = start();
        // A tick with no teleport leaves the player in the overworld, so the move below comes from
        // walking in.
        game.console("tick 1");
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
        walkIn(game);
        assertEquals(SPAWN, game.player.position());
        assertTrue(said(game.player).contains("You entered the Safe Mine (Beginner), slot 1."), said(game.player).toString());
        ServerLevel mine = mine(game);
        // (800, 48, 0) is a corner of slot 1's bedrock floor; the spawn at 824 72 24 stands on
        // stone bricks with two air blocks above.
        assertEquals(Blocks.BEDROCK, mine.getBlockState(new BlockPos(800, 48, 0)).getBlock());
        assertEquals(Blocks.STONE_BRICKS, under(game));
        assertTrue(mine.getBlockState(UNDER_SPAWN.above()).isAir() && mine.getBlockState(UNDER_SPAWN.above(2)).isAir());
        // The glass at 824 72 20, four blocks north of the spawn on the same level, is the exit
        // pad that the exit-pad test steps onto.
        assertEquals(Blocks.LIGHT_BLUE_STAINED_GLASS, mine.getBlockState(new BlockPos(824, 72, 20)).getBlock());
        int coal = 0;
        // The scan covers the inside of the bedrock shell, x 801 to 846, y 49 to 78 and z 1 to 46,
        // looking for the coal ore the beginner tier places.
        for (int y = 49; y < 79; y++) {
            for (int x = 801; x < 847; x++) {
                for (int z = 1; z < 47; z++) if (mine.getBlockState(new BlockPos(x, y, z)).is(Blocks.COAL_ORE)) coal++;
            }
        }
        assertTrue(coal > 0, "the beginner tier's ores");
        // The client's level is the mine's, with its blocks.
        assertEquals(MineConstants.MINE_DIMENSION, game.minecraft.level.dimension());
        assertEquals(Blocks.STONE_BRICKS, game.minecraft.level.getBlockState(UNDER_SPAWN).getBlock());
    }

    @Test
    void h3TheExitPadAndLeaveReturnThePlayerAndEnterSendsPlayersIn() throws Exception {
        Game game = start();
        walkIn(game);
        // Standing on the glass pad for one tick returns the player to the entrance position they
        // walked in from.
        game.console("/tp 824 73 20");
        game.console("tick 1");
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
        assertEquals(ENTRANCE, game.player.position());
        assertEquals("You left the mine.", last(game.player));
        // Back inside the entrance: no second entry until the player steps out and in again.
        game.console("tick 5");
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
        // One tick outside the box at 0 0 0 lets the next walkIn count as a fresh entry.
        game.console("/tp 0 0 0");
        game.console("tick 1");
        walkIn(game);

        game.console("/blueprint mine leave @s");
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
        assertEquals("Returned 1 players from the mines.", last(game.player));
        // The enter command sends the player from wherever they stand, and leaving later returns
        // them there, 0.5 0 9.5, not to the entrance.
        game.console("/tp 0 0 9");
        game.console("/blueprint mine enter north @s");
        assertEquals(MineConstants.MINE_DIMENSION, game.player.level().dimension());
        assertEquals("Sent 1 players into mine north.", last(game.player));
        game.console("/blueprint mine leave @s");
        assertEquals(new Vec3(0.5, 0.0, 9.5), game.player.position());
    }

    @Test
    void h4ResetRebuildsAnEmptySlotAndForceResetMovesPlayersOut() throws Exception {
        Game game = start();
        walkIn(game);
        breakPlatform(game);
        // The player leaves after breaking the platform, so the slot is empty and the reset
        // rebuilds it at once.
        game.console("/blueprint mine leave @s");
        game.console("/blueprint mine reset 1");
        assertEquals("Mine slot 1 has been reset.", last(game.player));
        assertEquals(Blocks.STONE_BRICKS, under(game));

        game.console("/blueprint mine enter north @s");
        breakPlatform(game);
        // Force reset does not wait for the slot to empty: it moves the player out, tells them
        // why, reports the count and rebuilds.
        game.console("/blueprint mine force_reset 1");
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
        assertTrue(said(game.player).contains("Mine slot 1 is being reset by an operator; you were moved out."));
        assertEquals("Mine slot 1 has been reset; 1 players were moved out.", last(game.player));
        assertEquals(Blocks.STONE_BRICKS, under(game));

        // Only one slot has been built, so slot 3 is refused.
        game.console("/blueprint mine reset 3");
        assertEquals("Mine slot 3 does not exist.", last(game.player));
    }

    @Test
    void h5TheClockResetsEveryMineWithAnnouncements() throws Exception {
        Game game = start();
        walkIn(game);
        breakPlatform(game);
        int before = said(game.player).size();
        game.console("tick 137998"); // the mine's clock was at 1
        assertFalse(said(game.player).contains(FIVE));
        // 137999 + 1 = 138000, which is 6000 ticks (five minutes at 20 ticks a second) before the
        // reset at 144000, so the five-minute notice lands on exactly this tick.
        game.console("tick 1");
        assertEquals(FIVE, last(game.player));
        game.console("tick 4799");
        assertFalse(said(game.player).contains(ONE));
        // 138000 + 4799 + 1 = 142800, which is 1200 ticks (one minute) before 144000.
        game.console("tick 1");
        assertEquals(ONE, last(game.player));
        // 142800 + 1201 = 144001, one tick past the reset, which brings the full sequence of
        // messages and the player's own exit lines.
        game.console("tick 1201");
        assertEquals(List.of(FIVE, ONE, "The mines are being reset...", "You left the mine.",
                "Mine slot 1 is being reset; you were moved out.", "The mines have been reset."),
                said(game.player).subList(before, said(game.player).size()));
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
        assertEquals(Blocks.STONE_BRICKS, under(game));
        // Slot index 0 is slot 1; its last reset is recorded at the scheduled tick 144000, not the
        // tick the test stopped on.
        assertEquals(144000L, MineSavedData.get(game.server).getSlot(0).lastResetTick());
    }

    @Test
    void anUnknownTierOrProfileIsRefused() throws Exception {
        Game game = start();
        game.console("/blueprint mine entrance remove north");
        // North was removed first, so the refused tier leaves no entrance defined at all.
        game.console("/blueprint mine entrance define north gold 5 0 5 6 2 6");
        assertEquals("Unknown mine tier: gold", last(game.player));
        game.console("/blueprint mine status");
        assertEquals("No mine entrances are defined.", last(game.player));
        game.console("/blueprint mine enter north @s");
        assertTrue(said(game.player).contains("No mine entrance is defined for profile north."));
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
    }

    @Test
    void enteringWithNoMineLevelLeavesThePlayerWhereTheyAre() throws Exception {
        Game game = start();
        // With the mine dimension's key gone, walking in only prints the notice, the player stays
        // at the entrance, and no slot is created.
        game.server.levelKeys().remove(MineConstants.MINE_DIMENSION); // as if the dimension file were missing
        game.console("/tp 5 0 5");
        game.console("tick 1");
        assertEquals("The mine dimension is not available.", last(game.player));
        assertEquals(Level.OVERWORLD, game.player.level().dimension());
        assertEquals(ENTRANCE, game.player.position());
        assertTrue(MineSavedData.get(game.server).getSlots().isEmpty());
    }

    @Test
    void aSecondPlayerSharesTheSlotOfTheProfile() throws Exception {
        Game game = start();
        ServerPlayer alex = game.join("Alex");
        walkIn(game);
        // Alex is sent to the same profile that walkIn already built, so he reuses slot 1 at the
        // same spawn and the slot count stays 1.
        game.console("/blueprint mine enter north Alex");
        assertEquals(MineConstants.MINE_DIMENSION, alex.level().dimension());
        assertEquals(SPAWN, alex.position());
        assertTrue(said(alex).contains("You entered the Safe Mine (Beginner), slot 1."));
        assertEquals(1, MineSavedData.get(game.server).getSlots().size());
        game.console("/blueprint mine force_reset 1");
        // Both players inside are counted and moved out.
        assertEquals("Mine slot 1 has been reset; 2 players were moved out.", last(game.player));
        assertEquals(Level.OVERWORLD, alex.level().dimension());
        // A second profile with another tier gets a slot of its own, numbered 2.
        game.console("/blueprint mine entrance define south outlaw_low 5 0 -6 6 2 -5");
        game.console("/blueprint mine enter south Alex");
        assertTrue(said(alex).contains("You entered the Outlaw Mine (Low), slot 2."));
    }

    @Test
    void aQueuedResetIsCarriedOutOnceTheSlotIsEmpty() throws Exception {
        Game game = start();
        ServerPlayer alex = game.join("Alex");
        walkIn(game);
        game.console("/blueprint mine enter north Alex");
        breakPlatform(game);
        // A plain reset with players inside is only queued, and 20 ticks later the platform is
        // still broken.
        game.console("/blueprint mine reset 1");
        assertEquals("Mine slot 1 is occupied; it will be reset once it is empty.", last(game.player));
        game.console("tick 20");
        assertEquals(Blocks.AIR, under(game));
        game.console("/blueprint mine leave @s");
        game.console("tick 20");
        assertEquals(Blocks.AIR, under(game), "Alex is still inside");
        // Only when the last player leaves does one tick rebuild the slot and clear its pending
        // flag.
        game.console("/blueprint mine leave Alex");
        game.console("tick 1");
        assertEquals(Blocks.STONE_BRICKS, under(game));
        assertFalse(MineSavedData.get(game.server).getSlot(0).pendingReset());
        assertEquals(Level.OVERWORLD, alex.level().dimension());
    }
}
