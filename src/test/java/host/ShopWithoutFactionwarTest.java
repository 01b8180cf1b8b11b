package host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The example shop pays in factionwar money; a game without factionwar (its own JVM, as each start is) pays nothing. */
class ShopWithoutFactionwarTest {
    @Test
    void aSaleForMoneyKeepsTheItems() throws Exception {
        Game game = Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine"), false);
        game.console("/give @s minecraft:rotten_flesh 16");
        ShopTest.open(game, ShopTest.npc(game, "general_store"));
        ShopTest.click(game, ShopTest.SELL_TAB);
        ShopTest.click(game, ShopTest.TRADE);
        assertEquals(16, ShopTest.count(game, "minecraft:rotten_flesh"));
    }
}
