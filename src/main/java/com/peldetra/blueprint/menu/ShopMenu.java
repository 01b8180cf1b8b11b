/*
 * Runs a player-facing shop: the player picks buy or sell mode, an offer and a quantity, and
 * executes trades that pay with either currency items from the inventory or a
 * FactionWarMoneyCompat balance. The client screen sends each choice as a button id to
 * clickMenuButton, which updates the selection data slots or calls executeTrade. Those data slots
 * keep both sides in step. executeTrade works only on the server and reads the inventory directly
 * through the stored player. broadcastChanges refreshes the money balance into two 16-bit data
 * slots before each sync, and getCurrencyCount rejoins the two halves on the reading side.
 */
package com.peldetra.blueprint.menu;

import com.peldetra.blueprint.registry.ModMenus;
import com.peldetra.blueprint.shop.FactionWarMoneyCompat;
import com.peldetra.blueprint.shop.ShopCurrencyType;
import com.peldetra.blueprint.shop.ShopDefinition;
import com.peldetra.blueprint.shop.ShopOffer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ShopMenu extends AbstractContainerMenu {
    /**
     * Main-inventory rows sit at y 116, 134 and 152, and the hotbar row sits at 174.
     */
    private static final int PLAYER_INV_START_Y = 116;
    private static final int HOTBAR_Y = 174;
    /**
     * Menu slot ranges: 0 to 26 are the main inventory and 27 to 35 the hotbar, following the
     * order in which the constructor adds them.
     */
    private static final int PLAYER_INV_START = 0;
    private static final int PLAYER_INV_END = 27;
    private static final int HOTBAR_START = 27;
    private static final int HOTBAR_END = 36;
    private static final int MODE_BUY = 0;
    private static final int MODE_SELL = 1;
    /**
     * Fixed button ids lie far above any offer index, so ids from 0 up to the offer count can
     * select offers without clashing.
     */
    private static final int BUY_TAB_BUTTON = 9000;
    private static final int SELL_TAB_BUTTON = 9001;
    private static final int EXECUTE_BUTTON = 9100;
    /**
     * Ids from 9200 to 10199 encode a quantity as the offset from this base.
     */
    private static final int QUANTITY_BASE = 9200;

    private final ShopDefinition definition;
    private final Player player;
    private final DataSlot selectedMode = DataSlot.standalone();
    private final DataSlot selectedOffer = DataSlot.standalone();
    private final DataSlot selectedQuantity = DataSlot.standalone();
    /**
     * Data slots carry only 16 bits each, so the money balance travels as a low half and a high
     * half.
     */
    private final DataSlot currencyBalanceLow = DataSlot.standalone();
    private final DataSlot currencyBalanceHigh = DataSlot.standalone();

    public ShopMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Client-side constructor; readDefinition must consume exactly what writeDefinition wrote
        // on the server.
        this(containerId, inventory, readDefinition(buffer));
    }

    public ShopMenu(int containerId, Inventory inventory, ShopDefinition definition) {
        super(ModMenus.SHOP.get(), containerId);
        this.definition = definition;
        this.player = inventory.player;
        this.addPlayerInventory(inventory);
        this.addPlayerHotbar(inventory);
        // Selections start at buy mode, offer 0 and quantity 1; the data slots are registered in
        // the same order on both sides, which is what pairs them for syncing.
        this.selectedMode.set(MODE_BUY);
        this.selectedOffer.set(0);
        this.selectedQuantity.set(1);
        this.addDataSlot(this.selectedMode);
        this.addDataSlot(this.selectedOffer);
        this.addDataSlot(this.selectedQuantity);
        this.addDataSlot(this.currencyBalanceLow);
        this.addDataSlot(this.currencyBalanceHigh);
    }

    /**
     * Field order: id, title, currency type name, currency item key, then buy and sell lists;
     * readDefinition reads them back in this order.
     */
    public static void writeDefinition(RegistryFriendlyByteBuf buffer, ShopDefinition definition) {
        buffer.writeUtf(definition.id());
        buffer.writeUtf(definition.title());
        buffer.writeUtf(definition.currencyType().serializedName());
        buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(definition.currencyItem()));
        writeOffers(buffer, definition.buyOffers());
        writeOffers(buffer, definition.sellOffers());
    }

    private static ShopDefinition readDefinition(RegistryFriendlyByteBuf buffer) {
        String id = buffer.readUtf();
        String title = buffer.readUtf();
        ShopCurrencyType currencyType = ShopCurrencyType.fromString(buffer.readUtf());
        Item currencyItem = BuiltInRegistries.ITEM.get(buffer.readResourceLocation());
        List<ShopOffer> buyOffers = readOffers(buffer);
        List<ShopOffer> sellOffers = readOffers(buffer);

        return new ShopDefinition(id, title, currencyType, currencyItem, buyOffers, sellOffers);
    }

    private static void writeOffers(RegistryFriendlyByteBuf buffer, List<ShopOffer> offers) {
        buffer.writeVarInt(offers.size());
        for (ShopOffer offer : offers) {
            buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(offer.item()));
            buffer.writeVarInt(offer.itemCount());
            buffer.writeVarInt(offer.price());
        }
    }

    /**
     * Each offer is item key, item count and price; a count of zero gives an empty list.
     */
    private static List<ShopOffer> readOffers(RegistryFriendlyByteBuf buffer) {
        List<ShopOffer> offers = new ArrayList<>();
        int size = buffer.readVarInt();

        for (int i = 0; i < size; i++) {
            Item item = BuiltInRegistries.ITEM.get(buffer.readResourceLocation());
            int itemCount = buffer.readVarInt();
            int price = buffer.readVarInt();
            offers.add(new ShopOffer(item, itemCount, price));
        }

        return offers;
    }

    public Item getCurrencyItem() {
        return this.definition.currencyItem();
    }

    public ItemStack getCurrencyStack() {
        return new ItemStack(this.getCurrencyItem());
    }

    public String getCurrencyLabelKey() {
        // Returns a translation key: a fixed key for money, otherwise the currency item's own
        // description id.
        return this.usesFactionWarMoney() ? "screen.blueprint.shop.currency.factionwar" : this.getCurrencyStack().getDescriptionId();
    }

    public boolean usesItemCurrency() {
        return this.definition.usesItemCurrency();
    }

    public boolean usesFactionWarMoney() {
        return this.definition.usesFactionWarMoney();
    }

    /**
     * A currency item is shown only when trades are paid in items.
     */
    public boolean hasCurrencyDisplayItem() {
        return this.usesItemCurrency();
    }

    public boolean isBuyMode() {
        return this.selectedMode.get() == MODE_BUY;
    }

    public int getSelectedQuantity() {
        // Never reports less than 1, even before the synced value arrives or if it is 0.
        return Math.max(1, this.selectedQuantity.get());
    }

    public int getSelectedOfferIndex() {
        return this.selectedOffer.get();
    }

    public List<ShopOffer> getVisibleOffers() {
        return this.isBuyMode() ? this.definition.buyOffers() : this.definition.sellOffers();
    }

    public ShopOffer getSelectedOffer() {
        List<ShopOffer> offers = this.getVisibleOffers();
        int index = this.getSelectedOfferIndex();
        // Yields null when the index is outside the visible list, for example index 0 on an empty
        // sell list.
        return index >= 0 && index < offers.size() ? offers.get(index) : null;
    }

    public int getOfferCount() {
        return this.getVisibleOffers().size();
    }

    public int getCurrencyCount() {
        if (this.usesFactionWarMoney()) {
            // Rejoins the halves written in broadcastChanges; the mask keeps the low half
            // positive. Example: high 1 and low 4464 give 65536 + 4464 = 70000.
            return (this.currencyBalanceHigh.get() << 16) | (this.currencyBalanceLow.get() & 0xFFFF);
        }

        // With item currency, the balance is the number of currency items across the whole
        // inventory.
        return this.countMatchingItems(this.getCurrencyItem());
    }

    public int getAvailableTradeCount(ShopOffer offer) {
        if (offer == null) {
            return 0;
        }

        if (this.isBuyMode()) {
            // Buy mode counts affordable trades, for example a balance of 10 at price 3 gives 3.
            return this.getCurrencyCount() / offer.price();
        }

        // Sell mode counts full bundles held, for example 20 items with an item count of 8 gives
        // 2.
        return this.countMatchingItems(offer.item()) / offer.itemCount();
    }

    public int getTradeValue(ShopOffer offer, int quantity) {
        if (offer == null) {
            return 0;
        }

        // Quantity is raised to at least 1, so quantity 0 at price 4 still shows 4.
        return Math.max(1, quantity) * offer.price();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Switching tabs resets the offer to 0 and the quantity to 1, so an index from the other
        // list is not carried over.
        if (id == BUY_TAB_BUTTON) {
            this.selectedMode.set(MODE_BUY);
            this.selectedOffer.set(0);
            this.selectedQuantity.set(1);
            this.broadcastChanges();
            return true;
        }

        if (id == SELL_TAB_BUTTON) {
            this.selectedMode.set(MODE_SELL);
            this.selectedOffer.set(0);
            this.selectedQuantity.set(1);
            this.broadcastChanges();
            return true;
        }

        if (id == EXECUTE_BUTTON) {
            boolean changed = this.executeTrade();
            this.broadcastChanges();
            return changed;
        }

        // The offset becomes the quantity, for example id 9205 sets 5; id 9200 would give 0 and is
        // raised to 1.
        if (id >= QUANTITY_BASE && id < QUANTITY_BASE + 1000) {
            this.selectedQuantity.set(Math.max(1, id - QUANTITY_BASE));
            this.broadcastChanges();
            return true;
        }

        // Checked after the fixed ids, so any id below the offer count selects that offer and
        // resets the quantity.
        if (id >= 0 && id < this.getOfferCount()) {
            this.selectedOffer.set(id);
            this.selectedQuantity.set(1);
            this.broadcastChanges();
            return true;
        }

        return false;
    }

    private boolean executeTrade() {
        // Trades change inventories and balances only on the server; the client copy of the menu
        // does nothing here.
        if (this.player.level().isClientSide) {
            return false;
        }

        ShopOffer offer = this.getSelectedOffer();
        if (offer == null) {
            return false;
        }

        // The requested quantity is capped at what the player can afford or hold, but is kept at
        // least 1. Example: price 3, balance 10, requested 5 gives 3 trades costing 9.
        int quantity = Math.max(1, Math.min(this.getSelectedQuantity(), this.getAvailableTradeCount(offer)));
        if (quantity <= 0) {
            return false;
        }

        if (this.isBuyMode()) {
            int cost = offer.price() * quantity;
            // The cost is checked again because the floor of 1 can exceed what the player can
            // afford.
            if (this.getCurrencyCount() < cost) {
                return false;
            }

            if (this.usesFactionWarMoney()) {
                // Money is withdrawn only for a server player, and the trade stops if the
                // withdrawal is refused.
                if (!(this.player instanceof ServerPlayer serverPlayer) || !FactionWarMoneyCompat.tryWithdraw(serverPlayer, cost)) {
                    return false;
                }
            } else {
                this.removeMatchingItems(this.getCurrencyItem(), cost);
            }

            // Items are handed over only after payment has been taken.
            giveItemToPlayer(this.player, offer.item(), offer.itemCount() * quantity);
            return true;
        }

        // The player must hold every item being sold before any payout is made.
        int itemCount = offer.itemCount() * quantity;
        if (this.countMatchingItems(offer.item()) < itemCount) {
            return false;
        }

        // The sold items are removed only once the payout has been made.
        if (this.usesFactionWarMoney()) {
            if (!(this.player instanceof ServerPlayer serverPlayer) || !FactionWarMoneyCompat.deposit(serverPlayer, offer.price() * quantity)) {
                return false;
            }
        } else {
            giveItemToPlayer(this.player, this.getCurrencyItem(), offer.price() * quantity);
        }
        this.removeMatchingItems(offer.item(), itemCount);
        return true;
    }

    private static void giveItemToPlayer(Player player, net.minecraft.world.item.Item item, int totalCount) {
        int remaining = totalCount;
        // Splits the total into stacks of the item's default maximum, for example 100 with a
        // maximum of 64 becomes 64 then 36.
        while (remaining > 0) {
            int stackCount = Math.min(remaining, item.getDefaultMaxStackSize());
            ItemStack givenStack = new ItemStack(item, stackCount);
            // Whatever does not fit in the inventory is dropped at the player.
            if (!player.getInventory().add(givenStack)) {
                player.drop(givenStack, false);
            }
            remaining -= stackCount;
        }
    }

    private int countMatchingItems(net.minecraft.world.item.Item item) {
        int total = 0;
        Inventory inventory = this.player.getInventory();

        // Sums every slot the inventory container exposes, not only the 36 menu slots.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }

        return total;
    }

    private void removeMatchingItems(net.minecraft.world.item.Item item, int count) {
        int remaining = count;
        Inventory inventory = this.player.getInventory();

        // Takes from the lowest slot index upward and stops once the count is met; callers check
        // the total first, so the full amount is normally available.
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                if (stack.isEmpty()) {
                    // Emptied stacks are replaced with EMPTY so the slot reads as free.
                    inventory.setItem(i, ItemStack.EMPTY);
                }
                remaining -= removed;
            }
        }

        inventory.setChanged();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack source = slot.getItem();
            ItemStack copy = source.copy();
            // Same shift-click rule as the editor menu: main inventory to hotbar and hotbar to
            // main inventory.
            if (slotIndex < PLAYER_INV_END) {
                if (!this.moveItemStackTo(source, HOTBAR_START, HOTBAR_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(source, PLAYER_INV_START, PLAYER_INV_END, false)) {
                return ItemStack.EMPTY;
            }

            if (source.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            slot.onTake(player, copy);
            return copy;
        } else {
            return ItemStack.EMPTY;
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void broadcastChanges() {
        // Runs before each sync, so the client sees a quantity of at least 1 and a fresh balance.
        this.selectedQuantity.set(Math.max(1, this.selectedQuantity.get()));
        int balance = 0;
        // The balance stays 0 unless the shop uses money, the player is a server player and the
        // money source is available; negative balances are shown as 0.
        if (this.usesFactionWarMoney() && this.player instanceof ServerPlayer serverPlayer && FactionWarMoneyCompat.isAvailable()) {
            balance = Math.max(0, FactionWarMoneyCompat.getBalance(serverPlayer));
        }
        // Example: 70000 splits into low 4464 and high 1.
        this.currencyBalanceLow.set(balance & 0xFFFF);
        this.currencyBalanceHigh.set((balance >>> 16) & 0xFFFF);
        super.broadcastChanges();
    }

    public int getBuyTabButton() {
        return BUY_TAB_BUTTON;
    }

    public int getSellTabButton() {
        return SELL_TAB_BUTTON;
    }

    public int getExecuteButton() {
        return EXECUTE_BUTTON;
    }

    public int getQuantityButton(int quantity) {
        // Quantities below 1 map to 1, for example getQuantityButton(0) gives 9201.
        return QUANTITY_BASE + Math.max(1, quantity);
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 go into menu slots 0 to 26, row by row on an 18-pixel
                // grid.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_START_Y + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory inventory) {
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0 to 8 become menu slots 27 to 35.
            this.addSlot(new Slot(inventory, col, 8 + col * 18, HOTBAR_Y));
        }
    }
}
