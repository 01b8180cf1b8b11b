/*
 * Exercises shops end to end in a running game. Shop JSON files are written to the config folder
 * and reloaded, villagers are created or assigned as shopkeepers, trades are paid in a currency
 * item or in faction war money, and a sneaking operator opens the editor. Screens are driven the
 * way the window would drive them: points on the screen image become window coordinates, and
 * typing sends each key press and then its character. A tick after each step lets server and
 * client exchange packets. Shop files stay in the game folder between tests, so each test writes a
 * shop under its own name; the first test is ordered first because it relies on the shops' lazy
 * first load.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.blueprint.client.screen.ShopEditorScreen;
import com.peldetra.blueprint.client.screen.ShopScreen;
import com.peldetra.blueprint.menu.ShopMenu;
import com.peldetra.blueprint.shop.ShopCurrencyType;
import com.peldetra.blueprint.shop.ShopDefinition;
import com.peldetra.blueprint.shop.ShopManager;
import com.peldetra.blueprint.shop.ShopNpcData;
import com.peldetra.blueprint.shop.ShopOffer;
import com.peldetra.factionwar.data.FactionWarSavedData;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

/** D1-D5: shops, shop villagers and the shop editor, played through the launcher's Game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTest {
    /**
     * Every start passes this same list, so each test runs with the same mods.
     */
    private static final List<String> MODS = List.of("puffish_skills", "spell_engine", "factionwar");
    // Screen-relative points of the widgets (ShopScreen 390x206, ShopEditorScreen 466x238, on an 854x480 GUI)
    static final int[] SELL_TAB = {112, 19}, QUANTITY = {208, 140}, TRADE = {287, 139};
    /**
     * Points on the editor screen. The price and count boxes and the add, update and remove
     * buttons act on whichever tab is shown, and EDITOR_SELL_TAB switches to the sell tab.
     */
    private static final int[] TITLE_BOX = {236, 62}, APPLY_TITLE = {236, 78}, NAME_BOX = {236, 96}, APPLY_NAME = {236, 112},
            TYPE = {236, 131}, JOB = {236, 153}, PRICE_BOX = {342, 64}, COUNT_BOX = {410, 64},
            ADD_HELD = {376, 93}, UPDATE = {376, 115}, REMOVE = {376, 137}, EDITOR_SELL_TAB = {110, 19};

    private static Game start() throws Exception {
        return Game.start(Path.of("target", "test-run"), MODS, false);
    }

    private static Path shopDir() {
        // Resolved from the loader's game directory on each call.
        return FMLPaths.GAMEDIR.get().resolve("config/blueprint/shops");
    }

    /** A config shop file, as a user writes it, then `/blueprint shop reload`. */
    private static void writeShop(Game game, String name, String currency, String buy, String sell) throws Exception {
        // The folder may not exist yet on a first run.
        Files.createDirectories(shopDir());
        // currency is a ready-made JSON member (COINS or MONEY), and buy and sell are offer
        // objects joined by commas, possibly empty. For the name test_x, the file is test_x.json
        // with id blueprint:test_x and title test_x.
        Files.writeString(shopDir().resolve(name + ".json"), "{\"id\": \"blueprint:" + name + "\", \"title\": \"" + name + "\", " + currency
                + ", \"buy_offers\": [" + buy + "], \"sell_offers\": [" + sell + "]}");
        // The reload puts the file into effect, and its chat reply is what d2 reads.
        game.console("/blueprint shop reload");
    }

    private static String offer(String item, int count, int price) {
        // offer("blueprint:jerky", 2, 3) gives {"item": "blueprint:jerky", "count": 2, "price":
        // 3}, meaning 2 jerky for 3.
        return "{\"item\": \"" + item + "\", \"count\": " + count + ", \"price\": " + price + "}";
    }

    /**
     * The two currency forms a shop file can use: a named currency item, or the faction war money
     * balance.
     */
    private static final String COINS = "\"currency_item\": \"blueprint:war_coin\"", MONEY = "\"currency_type\": \"factionwar_money\"";

    static Villager npc(Game game, String shop) {
        game.console("/blueprint shop npc create blueprint:" + shop);
        // The last match in the entity list is taken, because earlier calls may have left other
        // villagers bound to the same shop.
        return game.player.serverLevel().getAllEntities().stream().filter(e -> e instanceof Villager v && ShopNpcData.getShopId(v).equals("blueprint:" + shop))
                .map(e -> (Villager) e).reduce((a, b) -> b).orElseThrow();
    }

    /** A right-click on the villager; the screen opens on the next tick. */
    static void open(Game game, Villager npc) {
        game.interact(npc);
        game.tick();
    }

    private static String lastChat(Game game) {
        var messages = game.player.connection.messages;
        return messages.get(messages.size() - 1).text().getString();
    }

    static int count(Game game, String item) {
        // Parses the id, then sums the counts over every inventory slot, so stacks split across
        // slots add up.
        Item it = BuiltInRegistries.ITEM.get(ResourceLocation.parse(item));
        int n = 0;
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) {
            if (game.player.getInventory().getItem(i).is(it)) n += game.player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private static int money(Game game) {
        // Reads the player's balance from the faction war saved data on the server; MONEY shops
        // trade in this balance.
        return FactionWarSavedData.get(game.server).getBalance(game.player.getUUID());
    }

    private static ShopDefinition shop(String name) {
        // Throws if the shop did not load, which fails the calling test.
        return ShopManager.getShop("blueprint:" + name).orElseThrow();
    }

    /** A left click at a point of the open screen's image, as the window delivers it, then a tick. */
    static void click(Game game, int[] at) {
        var screen = game.minecraft.screen;
        // The screen image is 466 by 238 for the editor and 390 by 206 otherwise, and it is
        // centred. On an 854-wide GUI the shop's left edge is (854 - 390) / 2 = 232, so TRADE's x
        // of 287 lands at 519.
        int w = screen instanceof ShopEditorScreen ? 466 : 390, h = screen instanceof ShopEditorScreen ? 238 : 206;
        screen.mouseClicked((screen.width - w) / 2 + at[0], (screen.height - h) / 2 + at[1], 0);
        game.tick();
    }

    /** Keys as the window delivers them: each key press, then its character. */
    private static void type(Game game, String text) {
        for (char c : text.toCharArray()) {
            if (game.minecraft.screen == null) break; // a key closed the screen
            // GLFW letter and digit key codes match the uppercase character codes, so the
            // character itself works as the key. The screen is checked again before charTyped
            // because the press may have closed it.
            game.minecraft.screen.keyPressed(Character.toUpperCase(c), 0, 0);
            if (game.minecraft.screen != null) game.minecraft.screen.charTyped(c, 0);
        }
        // One tick after the whole string lets any server reaction arrive before the caller
        // checks.
        game.tick();
    }

    private static void key(Game game, int key, int times) {
        // Sends presses only, with no characters, which suits control keys such as End, Backspace
        // and Escape.
        for (int i = 0; i < times; i++) game.minecraft.screen.keyPressed(key, 0, 0);
        game.tick();
    }

    /**
     * Focuses the box, moves the cursor to the end and deletes 80 times, more than any text these
     * tests put in a box.
     */
    private static void clear(Game game, int[] box) {
        click(game, box);
        key(game, GLFW.GLFW_KEY_END, 1);
        key(game, GLFW.GLFW_KEY_BACKSPACE, 80);
    }

    @Test
    @Order(1) // first, so the shops' first (lazy) load happens here when no other class loaded them
    void d1ShopsLoadAfterTheItemsFromTheExampleAndTheConfigFiles() throws Exception {
        Game game = start();
        // Lazy loading: the first use finds the blueprint: items registered (loaded earlier, only rotten flesh was left).
        game.console("/blueprint shop list");
        // The list prints one line per shop, starting with its id, so a general_store line shows
        // that the default shop loaded.
        assertTrue(game.player.connection.messages.stream().anyMatch(m -> m.text().getString().startsWith("blueprint:general_store: ")));
        assertEquals(3, shop("general_store").buyOffers().size());

        // Deleting the default file and reloading checks that the reload writes it back, with
        // faction war money as its currency.
        Path example = shopDir().resolve("general_store.json");
        Files.deleteIfExists(example);
        game.console("/blueprint shop reload");
        assertTrue(Files.readString(example).contains("\"currency_type\": \"factionwar_money\""), "the example is written again");
        ShopDefinition store = shop("general_store");
        assertEquals(ShopCurrencyType.FACTION_WAR_MONEY, store.currencyType());
        // The buy offers keep the file's order: bandage, rations, fatigue potion.
        assertEquals(List.of("blueprint:basic_bandage", "blueprint:dried_rations", "blueprint:fatigue_relief_potion"),
                store.buyOffers().stream().map(o -> BuiltInRegistries.ITEM.getKey(o.item()).toString()).toList());
        assertEquals(3, store.sellOffers().size());
    }

    @Test
    void d2ListAndReload() throws Exception {
        Game game = start();
        // A file left by an earlier run would throw the count off by one, so it is removed and the
        // shops reloaded before counting.
        Files.deleteIfExists(shopDir().resolve("test_listed.json"));
        game.console("/blueprint shop reload");
        int before = ShopManager.getAllShops().size();
        writeShop(game, "test_listed", COINS, offer("blueprint:jerky", 1, 1), "");
        // The reload reply counts every loaded shop, so one new file raises the count by exactly
        // one.
        assertEquals("Reloaded " + (before + 1) + " shops.", lastChat(game));
        game.console("/blueprint shop list");
        // Each list line reads id, colon, title; the title here is the name writeShop wrote.
        assertTrue(game.player.connection.messages.stream().anyMatch(m -> m.text().getString().equals("blueprint:test_listed: test_listed")));

        // Deleting the file and reloading drops the shop completely.
        Files.delete(shopDir().resolve("test_listed.json"));
        game.console("/blueprint shop reload");
        assertEquals("Reloaded " + before + " shops.", lastChat(game));
        assertTrue(ShopManager.getShop("blueprint:test_listed").isEmpty());
    }

    @Test
    void d3CreateAndAssignShopVillagers() throws Exception {
        Game game = start();
        writeShop(game, "test_npc", COINS, offer("blueprint:jerky", 1, 1), "");
        Villager created = npc(game, "test_npc");
        // A created villager takes the shop title as its name and has no AI.
        assertEquals("test_npc", created.getCustomName().getString());
        assertTrue(created.isNoAi());

        // A plain villager is summoned at 6 0 0 and the player moves onto that spot, so the
        // nearest-villager selector picks it rather than the created one.
        game.console("/summon minecraft:villager 6 0 0");
        game.console("/tp 6 0 0");
        game.console("/blueprint shop npc assign @e[type=minecraft:villager,limit=1,sort=nearest] blueprint:test_npc");
        // Both the created and the assigned villager now report the shop, counted over every
        // entity in the level.
        assertEquals(2, game.player.serverLevel().getAllEntities().stream().filter(e -> ShopNpcData.getShopId(e).equals("blueprint:test_npc")).count());
        assertEquals("Shop test_npc assigned to test_npc.", lastChat(game));

        // An id with no loaded shop is refused with a chat message.
        game.console("/blueprint shop npc create blueprint:no_such_shop");
        assertEquals("Unknown shop: blueprint:no_such_shop", lastChat(game));
    }

    @Test
    void d4BuyAndSellInTheCurrencyItemAndInFactionwarMoney() throws Exception {
        Game game = start();
        // The starting stock is 7 coins, 9 rotten flesh, 3 blackiron ingots and a balance of 5.
        writeShop(game, "test_coins", COINS, offer("blueprint:jerky", 2, 3), offer("minecraft:rotten_flesh", 4, 1));
        writeShop(game, "test_money", MONEY, offer("blueprint:basic_bandage", 1, 2), offer("blueprint:blackiron_ingot", 1, 4));
        game.console("/give @s blueprint:war_coin 7");
        game.console("/give @s minecraft:rotten_flesh 9");
        game.console("/give @s blueprint:blackiron_ingot 3");
        game.console("/factionwar money add @s 5");

        open(game, npc(game, "test_coins"));
        assertInstanceOf(ShopScreen.class, game.minecraft.screen);
        assertEquals(7, ((ShopMenu) game.clientPlayer.containerMenu).getCurrencyCount());
        // One trade of the coin shop's buy offer gives 2 jerky for 3 coins, so the coins go from 7
        // to 4.
        click(game, TRADE);
        assertEquals(2, count(game, "blueprint:jerky"));
        assertEquals(4, count(game, "blueprint:war_coin"));
        // One sell trade gives 4 rotten flesh for 1 coin, so the flesh goes from 9 to 5 and the
        // coins from 4 to 5.
        click(game, SELL_TAB);
        click(game, TRADE);
        assertEquals(5, count(game, "minecraft:rotten_flesh"));
        assertEquals(5, count(game, "blueprint:war_coin"));
        // Escape closes the shop before the next villager is opened.
        key(game, GLFW.GLFW_KEY_ESCAPE, 1);

        open(game, npc(game, "test_money"));
        assertEquals(5, ((ShopMenu) game.clientPlayer.containerMenu).getCurrencyCount(), "the balance reaches the screen");
        // Buying a bandage for 2 takes the balance from 5 to 3. Selling one blackiron ingot for 4
        // then takes the ingots from 3 to 2 and the balance from 3 to 7.
        click(game, TRADE);
        assertEquals(1, count(game, "blueprint:basic_bandage"));
        assertEquals(3, money(game));
        click(game, SELL_TAB);
        click(game, TRADE);
        assertEquals(2, count(game, "blueprint:blackiron_ingot"));
        assertEquals(7, money(game));
    }

    @Test
    void d5AnOperatorSneakingEditsTheShopAndTheConfigFileKeepsIt() throws Exception {
        Game game = start();
        String longTitle = "Jerky Stall by the Northern Gate of Town"; // longer than an EditBox's default 32
        writeShop(game, "test_editor", COINS, offer("blueprint:jerky", 1, 2), offer("minecraft:rotten_flesh", 1, 1));
        // writeShop always uses the name as the title, so the long title is swapped into the file
        // by text replacement and the shops reloaded.
        Files.writeString(shopDir().resolve("test_editor.json"), Files.readString(shopDir().resolve("test_editor.json")).replace("\"title\": \"test_editor\"", "\"title\": \"" + longTitle + "\""));
        game.console("/blueprint shop reload");
        // The crystal is the item that ADD_HELD later adds as a new buy offer.
        game.console("/give @s blueprint:sunfire_crystal 1");
        Villager npc = npc(game, "test_editor");
        // The type and profession are captured to show that the TYPE and JOB buttons change them.
        var typeBefore = npc.getVillagerData().getType();
        var jobBefore = npc.getVillagerData().getProfession();

        // With sneaking on, an operator's interaction opens the editor instead of the shop.
        game.console("sneak on");
        open(game, npc);
        assertInstanceOf(ShopEditorScreen.class, game.minecraft.screen);
        // End and four backspaces remove the title's last word, "Town", so typing Keep and
        // applying gives "...Gate of Keep".
        click(game, TITLE_BOX);
        key(game, GLFW.GLFW_KEY_END, 1);
        key(game, GLFW.GLFW_KEY_BACKSPACE, 4);
        type(game, "Keep");
        click(game, APPLY_TITLE);
        // The name box is emptied before Greta is typed and applied as the villager's name.
        clear(game, NAME_BOX);
        type(game, "Greta");
        click(game, APPLY_NAME);
        click(game, TYPE);
        click(game, JOB);
        // A price of 7 and a count of 2, then ADD_HELD, add the crystal as a buy offer of 2
        // crystals for 7.
        clear(game, PRICE_BOX);
        type(game, "7");
        clear(game, COUNT_BOX);
        type(game, "2");
        click(game, ADD_HELD);
        // On the sell tab, a price of 5 and UPDATE change the first sell offer's price.
        click(game, EDITOR_SELL_TAB);
        clear(game, PRICE_BOX);
        type(game, "5");
        click(game, UPDATE);
        assertInstanceOf(ShopEditorScreen.class, game.minecraft.screen, "typed letters keep the editor open");

        assertEquals("Greta", npc.getCustomName().getString());
        assertNotEquals(typeBefore, npc.getVillagerData().getType());
        assertNotEquals(jobBefore, npc.getVillagerData().getProfession());
        // Reloading from disk shows the edits were written to the config file, not only kept in
        // memory.
        game.console("/blueprint shop reload");
        ShopDefinition saved = shop("test_editor");
        assertEquals("Jerky Stall by the Northern Gate of Keep", saved.title());
        // The new offer comes after the original jerky offer.
        assertEquals(List.of(new ShopOffer(BuiltInRegistries.ITEM.get(ResourceLocation.parse("blueprint:jerky")), 1, 2),
                new ShopOffer(BuiltInRegistries.ITEM.get(ResourceLocation.parse("blueprint:sunfire_crystal")), 2, 7)), saved.buyOffers());
        assertEquals(5, saved.sellOffers().get(0).price());
        assertTrue(Files.readString(shopDir().resolve("test_editor.json")).contains("blueprint:sunfire_crystal"));

        key(game, GLFW.GLFW_KEY_ESCAPE, 1);
        game.console("sneak off");
        // With sneaking off, the edit command is the other way into the editor, here aimed at the
        // nearest villager.
        game.console("/blueprint shop npc edit @e[type=minecraft:villager,limit=1,sort=nearest]");
        game.tick();
        assertInstanceOf(ShopEditorScreen.class, game.minecraft.screen, "the edit command opens the editor too");
    }

    @Test
    void tradesThePlayerCannotCoverChangeNothing() throws Exception {
        Game game = start();
        writeShop(game, "test_broke", MONEY, offer("blueprint:basic_bandage", 1, 5), offer("minecraft:rotten_flesh", 4, 1));
        writeShop(game, "test_broke_coins", COINS, offer("blueprint:jerky", 1, 5), "");
        // A balance of 3 cannot pay 5 for the bandage, 3 rotten flesh cannot fill an offer of 4,
        // and 4 coins cannot pay 5 for jerky.
        game.console("/factionwar money add @s 3");
        game.console("/give @s minecraft:rotten_flesh 3");
        game.console("/give @s blueprint:war_coin 4");

        // The screen disables the trade button, so the click goes to the server menu as a client could send it.
        open(game, npc(game, "test_broke"));
        // The button and container ids come from the server-side menu, and the client game mode
        // sends the click as if the button were enabled.
        int execute = ((ShopMenu) game.player.containerMenu).getExecuteButton(), id = game.player.containerMenu.containerId;
        game.minecraft.gameMode.handleInventoryButtonClick(id, execute);
        assertEquals(0, count(game, "blueprint:basic_bandage"));
        assertEquals(3, money(game));
        // Switching tabs keeps the same container, so the saved id still applies.
        click(game, SELL_TAB);
        game.minecraft.gameMode.handleInventoryButtonClick(id, execute);
        assertEquals(3, count(game, "minecraft:rotten_flesh"));
        assertEquals(3, money(game));
        key(game, GLFW.GLFW_KEY_ESCAPE, 1);

        open(game, npc(game, "test_broke_coins"));
        // The execute button id read from the first shop's menu is reused for this one.
        game.minecraft.gameMode.handleInventoryButtonClick(game.player.containerMenu.containerId, execute);
        assertEquals(0, count(game, "blueprint:jerky"));
        assertEquals(4, count(game, "blueprint:war_coin"));
    }

    @Test
    void theQuantityIsClampedToWhatCanBeTraded() throws Exception {
        Game game = start();
        writeShop(game, "test_clamp", COINS, offer("blueprint:jerky", 1, 2), "");
        game.console("/give @s blueprint:war_coin 7");
        open(game, npc(game, "test_clamp"));
        ShopMenu menu = (ShopMenu) game.player.containerMenu;

        // The box starts at 1 and the letter is not accepted, so the 9 makes 19. At 2 coins per
        // jerky, 7 coins cover 7 / 2 = 3.
        click(game, QUANTITY);
        type(game, "e9");
        assertInstanceOf(ShopScreen.class, game.minecraft.screen, "a letter in the quantity box keeps the screen open");
        assertEquals(3, menu.getSelectedQuantity(), "19 is clamped to the 3 that 7 coins buy");
        // Buying 3 costs 6 coins, leaving 1.
        click(game, TRADE);
        assertEquals(3, count(game, "blueprint:jerky"));
        assertEquals(1, count(game, "blueprint:war_coin"));

        // The server clamps too: 50 asked, 5 coins cover 2.
        game.console("/give @s blueprint:war_coin 4");
        // With 5 coins, a quantity of 50 sent straight to the server menu is cut to 2, costing 4.
        // The jerky goes from 3 to 5 and the coins from 5 to 1.
        game.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, menu.getQuantityButton(50));
        game.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, menu.getExecuteButton());
        assertEquals(5, count(game, "blueprint:jerky"));
        assertEquals(1, count(game, "blueprint:war_coin"));
    }

    @Test
    void aShopWithAnUnknownCurrencyItemIsDroppedAndAnOfferThatIsNotANumberIsSkipped() throws Exception {
        Game game = start();
        // An unknown currency item stops the whole shop from loading, so creating a villager for
        // it fails as it would for any unknown id.
        writeShop(game, "test_bad_coin", "\"currency_item\": \"blueprint:no_such_coin\"", offer("blueprint:jerky", 1, 1), "");
        assertTrue(ShopManager.getShop("blueprint:test_bad_coin").isEmpty());
        game.console("/blueprint shop npc create blueprint:test_bad_coin");
        assertEquals("Unknown shop: blueprint:test_bad_coin", lastChat(game));

        // The first offer has a word for its price and no count. Only that offer is skipped; the
        // bandage offer stays.
        writeShop(game, "test_word_price", COINS, "{\"item\": \"blueprint:jerky\", \"price\": \"two\"}, " + offer("blueprint:basic_bandage", 1, 2), "");
        assertEquals(List.of(new ShopOffer(BuiltInRegistries.ITEM.get(ResourceLocation.parse("blueprint:basic_bandage")), 1, 2)), shop("test_word_price").buyOffers());
    }

    @Test
    void aScrolledOfferListShowsTheOffersOfAShorterList() throws Exception {
        Game game = start();
        // Six buy offers against one sell offer, so the buy list can scroll while the sell list
        // has a single row.
        String six = String.join(", ", offer("blueprint:jerky", 1, 1), offer("blueprint:basic_bandage", 1, 1), offer("blueprint:dried_rations", 1, 1),
                offer("blueprint:steel_ingot", 1, 1), offer("blueprint:blackiron_ingot", 1, 1), offer("blueprint:sunfire_crystal", 1, 1));
        writeShop(game, "test_scroll", COINS, six, offer("minecraft:rotten_flesh", 1, 1));
        Villager npc = npc(game, "test_scroll");
        open(game, npc);
        // The left edge of the centred 390-wide shop image; the offer names are read at x left +
        // 38.
        int left = (game.minecraft.screen.width - 390) / 2;
        // Scrolls the buy list down two rows before switching to the sell tab, whose one offer
        // must still show.
        game.minecraft.screen.mouseScrolled(0, 0, 0, -2);
        click(game, SELL_TAB);
        assertEquals(List.of("Rotten Flesh"), Drawn.texts(game.minecraft.screen, left + 38), "the sell tab's one offer");

        key(game, GLFW.GLFW_KEY_ESCAPE, 1);
        game.console("/blueprint shop npc edit " + npc.getStringUUID());
        game.tick();
        // In the editor, one scroll and then REMOVE delete one of the six buy offers, so five
        // names remain in the editor's list column.
        game.minecraft.screen.mouseScrolled(0, 0, 0, -1);
        click(game, REMOVE);
        assertEquals(5, Drawn.texts(game.minecraft.screen, (game.minecraft.screen.width - 466) / 2 + 36).size(), "the five offers left");
    }

    @Test
    void removingTheLastOfferIsRefusedAndEditsGoToTheShopsOwnFile() throws Exception {
        Game game = start();
        writeShop(game, "test_remove", COINS, offer("blueprint:jerky", 1, 2), offer("minecraft:rotten_flesh", 1, 1));
        // The file is renamed so its name no longer matches the shop id. After the reload, saves
        // from the editor must still go to the file the shop was read from.
        Files.move(shopDir().resolve("test_remove.json"), shopDir().resolve("test_remove_file.json"), StandardCopyOption.REPLACE_EXISTING);
        game.console("/blueprint shop reload");
        // The edit command, aimed at the new villager's UUID, opens the editor, and the tick lets
        // the screen appear.
        game.console("/blueprint shop npc edit " + npc(game, "test_remove").getStringUUID());
        game.tick();
        // The jerky buy offer can be removed because a sell offer remains. Removing the last sell
        // offer would leave the shop with no offers, so that second removal is refused.
        click(game, REMOVE);
        assertTrue(shop("test_remove").buyOffers().isEmpty(), "a shop with a sell offer left loses its buy offer");
        click(game, EDITOR_SELL_TAB);
        click(game, REMOVE);
        assertEquals(1, shop("test_remove").sellOffers().size());
        game.console("/blueprint shop reload");
        assertEquals(1, shop("test_remove").sellOffers().size(), "the file keeps the last offer");
        assertFalse(Files.exists(shopDir().resolve("test_remove.json")), "no second file for the shop");
    }

    @Test
    void aNonOperatorCannotEdit() throws Exception {
        Game game = start();
        writeShop(game, "test_guarded", COINS, offer("blueprint:jerky", 1, 2), "");
        Villager npc = npc(game, "test_guarded");
        game.console("/blueprint shop npc edit " + npc.getStringUUID());
        game.tick();
        // Operator rights are taken away only after the editor is open, so the screen still sends
        // its edit payload.
        game.server.getPlayerList().deop(game.player.getGameProfile());
        clear(game, TITLE_BOX);
        type(game, "Taken");
        click(game, APPLY_TITLE);
        assertEquals("test_guarded", shop("test_guarded").title(), "the editor payload of a non-operator is ignored");
        assertFalse(Files.readString(shopDir().resolve("test_guarded.json")).contains("Taken"));

        key(game, GLFW.GLFW_KEY_ESCAPE, 1);
        // Sneaking without operator rights opens the normal shop.
        game.console("sneak on");
        open(game, npc);
        assertInstanceOf(ShopScreen.class, game.minecraft.screen, "a sneaking non-operator gets the shop");
    }
}
