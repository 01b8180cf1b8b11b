/*
 * Starts the game with the puffish_skills, spell_engine and factionwar mods and checks what the
 * mod registered. It counts the mod's items, blocks, block entity types and menus, and requires
 * one block item for each block under the same id. It also checks the creative tab, the five
 * network payloads, the four screens and the blueprint command root. Finally it checks that the
 * player is on the server's list and that a ProfessionSyncPayload reached the client.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.blueprint.network.ProfessionSyncPayload;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** A1: the launcher loads the mod and the player joins. */
class StartTest {
    /**
     * Counts only the entries whose namespace is blueprint, so vanilla and other mods' entries
     * stay out of the totals.
     */
    private static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("blueprint")).count();
    }

    @Test
    void theLauncherLoadsTheModAndThePlayerJoins() throws Exception {
        Game game = Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine", "factionwar"), false);

        assertEquals("blueprint", Game.modId);
        assertEquals(146, ours(BuiltInRegistries.ITEM));
        assertEquals(12, ours(BuiltInRegistries.BLOCK));
        // Each of the 12 blocks must have a BlockItem under the same id that places that very
        // block; assertInstanceOf names the failing id.
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (!id.getNamespace().equals("blueprint")) continue;
            Block block = BuiltInRegistries.BLOCK.get(id);
            BlockItem item = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id), id.toString());
            assertEquals(block, item.getBlock());
        }
        assertEquals(2, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(4, ours(BuiltInRegistries.MENU));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("blueprint:blueprint")));
        assertEquals(5, Game.PAYLOADS.keySet().stream().filter(id -> id.getNamespace().equals("blueprint")).count());
        assertEquals(4, Game.SCREENS.size());
        assertNotNull(game.server.getCommands().getDispatcher().getRoot().getChild("blueprint"));

        assertTrue(game.server.getPlayerList().getPlayers().contains(game.player));
        assertTrue(game.clientReceived.stream().anyMatch(p -> p instanceof ProfessionSyncPayload), "profession sync reached the client");
    }
}
