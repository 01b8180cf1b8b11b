/*
 * Carries a shop definition plus the data of the NPC it belongs to from server to client for the
 * shop editor screen, and offers only the player's own inventory as slots. The server passes its
 * values through writeEditorData, and the client rebuilds the same values in the buffer
 * constructor by reading them back in the same order. A definition is sent as fixed fields
 * followed by two offer lists, each prefixed with its length. The getters expose the decoded
 * values to whatever screen opens this menu.
 */
package com.peldetra.blueprint.menu;

import com.peldetra.blueprint.registry.ModMenus;
import com.peldetra.blueprint.shop.ShopCurrencyType;
import com.peldetra.blueprint.shop.ShopDefinition;
import com.peldetra.blueprint.shop.ShopOffer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ShopEditorMenu extends AbstractContainerMenu {
    /**
     * Top edge, in screen pixels, of the first main-inventory row; rows are 18 pixels apart, so
     * they sit at 148, 166 and 184, and the hotbar follows at 206.
     */
    private static final int PLAYER_INV_START_Y = 148;
    private static final int HOTBAR_Y = 206;

    /**
     * Entity id of the NPC the editor was opened for; it only passes through the buffer and out
     * via its getter.
     */
    private final int entityId;
    private final String shopId;
    private final ShopDefinition definition;
    private final String npcName;
    private final VillagerType villagerType;
    private final VillagerProfession villagerProfession;

    /**
     * Java evaluates arguments left to right, so these reads happen in exactly the order
     * writeEditorData wrote the values; villager type and profession come back by their registry
     * keys.
     */
    public ShopEditorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(
                containerId,
                inventory,
                buffer.readVarInt(),
                buffer.readUtf(),
                readDefinition(buffer),
                buffer.readUtf(),
                BuiltInRegistries.VILLAGER_TYPE.get(buffer.readResourceLocation()),
                BuiltInRegistries.VILLAGER_PROFESSION.get(buffer.readResourceLocation())
        );
    }

    /**
     * The 27 main-inventory slots are added before the 9 hotbar slots, which makes menu indices 0
     * to 26 and 27 to 35 the two regions quickMoveStack depends on.
     */
    public ShopEditorMenu(int containerId, Inventory inventory, int entityId, String shopId, ShopDefinition definition, String npcName, VillagerType villagerType, VillagerProfession villagerProfession) {
        super(ModMenus.SHOP_EDITOR.get(), containerId);
        this.entityId = entityId;
        this.shopId = shopId;
        this.definition = definition;
        this.npcName = npcName;
        this.villagerType = villagerType;
        this.villagerProfession = villagerProfession;
        this.addPlayerInventory(inventory);
        this.addPlayerHotbar(inventory);
    }

    /**
     * Any change to the write order here must be mirrored in the buffer constructor, or every
     * later read picks up the wrong bytes.
     */
    public static void writeEditorData(RegistryFriendlyByteBuf buffer, int entityId, String shopId, ShopDefinition definition, String npcName, VillagerType villagerType, VillagerProfession villagerProfession) {
        buffer.writeVarInt(entityId);
        buffer.writeUtf(shopId);
        writeDefinition(buffer, definition);
        buffer.writeUtf(npcName);
        buffer.writeResourceLocation(BuiltInRegistries.VILLAGER_TYPE.getKey(villagerType));
        buffer.writeResourceLocation(BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerProfession));
    }

    /**
     * Layout is id, title, currency type name, currency item key, buy list, sell list, the same
     * layout ShopMenu.writeDefinition produces.
     */
    private static void writeDefinition(RegistryFriendlyByteBuf buffer, ShopDefinition definition) {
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

    /**
     * Each list is a VarInt count followed by item key, item count and price per offer; an empty
     * list is just a zero count.
     */
    private static void writeOffers(RegistryFriendlyByteBuf buffer, List<ShopOffer> offers) {
        buffer.writeVarInt(offers.size());
        for (ShopOffer offer : offers) {
            buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(offer.item()));
            buffer.writeVarInt(offer.itemCount());
            buffer.writeVarInt(offer.price());
        }
    }

    private static List<ShopOffer> readOffers(RegistryFriendlyByteBuf buffer) {
        List<ShopOffer> offers = new ArrayList<>();
        // A zero count yields an empty list; items are looked up again by the key written on the
        // other side.
        int size = buffer.readVarInt();

        for (int i = 0; i < size; i++) {
            Item item = BuiltInRegistries.ITEM.get(buffer.readResourceLocation());
            int itemCount = buffer.readVarInt();
            int price = buffer.readVarInt();
            offers.add(new ShopOffer(item, itemCount, price));
        }

        return offers;
    }

    public int getEntityId() {
        return this.entityId;
    }

    public String getShopId() {
        return this.shopId;
    }

    public ShopDefinition getDefinition() {
        return this.definition;
    }

    public String getNpcName() {
        return this.npcName;
    }

    public VillagerType getVillagerType() {
        return this.villagerType;
    }

    public VillagerProfession getVillagerProfession() {
        return this.villagerProfession;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // A shift-click moves a stack between the two regions: main inventory (0 to 26) goes to
        // the hotbar (27 to 35), and hotbar goes to the main inventory.
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack source = slot.getItem();
            ItemStack copy = source.copy();
            int playerInventoryEnd = 27;
            int hotbarStart = playerInventoryEnd;
            int hotbarEnd = hotbarStart + 9;
            if (slotIndex < playerInventoryEnd) {
                // moveItemStackTo shrinks source in place; returning EMPTY reports that nothing
                // could be moved.
                if (!this.moveItemStackTo(source, hotbarStart, hotbarEnd, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(source, 0, playerInventoryEnd, false)) {
                return ItemStack.EMPTY;
            }

            // A stack that moved completely leaves the slot cleared, while a partial move only
            // marks the slot changed so the remainder is synced.
            if (source.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // The copy taken before the move is what gets reported as taken and returned.
            slot.onTake(player, copy);
            return copy;
        } else {
            return ItemStack.EMPTY;
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Returns true unconditionally, so this check never closes the menu.
        return true;
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main inventory; for example, row 1, column 2
                // maps to index 20, drawn at x 44, y 166.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_START_Y + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory inventory) {
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0 to 8 are the hotbar, laid out on one row at HOTBAR_Y.
            this.addSlot(new Slot(inventory, col, 8 + col * 18, HOTBAR_Y));
        }
    }
}
