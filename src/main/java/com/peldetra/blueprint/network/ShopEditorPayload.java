/*
 * Serverbound edit command for an NPC shop, sent from the shop editor. One record carries every
 * possible argument, and the operation string picks which of them matter. The handler first
 * confirms that the sender is an operator with the matching editor menu open on a live shop NPC.
 * Offer and title edits build a new ShopDefinition from copied offer lists and save it through
 * ShopManager. Name, type and profession edits change the entity itself, and the open menu then
 * broadcasts its changes.
 */
package com.peldetra.blueprint.network;

import com.peldetra.blueprint.menu.ShopEditorMenu;
import com.peldetra.blueprint.shop.ShopDefinition;
import com.peldetra.blueprint.shop.ShopManager;
import com.peldetra.blueprint.shop.ShopNpcData;
import com.peldetra.blueprint.shop.ShopOffer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.ItemStack;

public record ShopEditorPayload(
        int entityId,
        String operation,
        boolean buyOffer,
        int offerIndex,
        int price,
        int count,
        String textValue
) implements CustomPacketPayload {
    public static final Type<ShopEditorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blueprint", "shop_editor")
    );

    public static final StreamCodec<FriendlyByteBuf, ShopEditorPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.entityId());
                buf.writeUtf(payload.operation());
                buf.writeBoolean(payload.buyOffer());
                buf.writeVarInt(payload.offerIndex());
                buf.writeVarInt(payload.price());
                buf.writeVarInt(payload.count());
                buf.writeUtf(payload.textValue());
            },
            buf -> new ShopEditorPayload(
                    buf.readVarInt(),
                    buf.readUtf(),
                    buf.readBoolean(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readUtf()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShopEditorPayload payload, ServerPlayer player) {
        // Permission level 2 gates every edit, and the open container must be the editor menu, so
        // a payload sent without the editor open does nothing.
        if (!player.hasPermissions(2) || !(player.containerMenu instanceof ShopEditorMenu menu)) {
            return;
        }
        // The entity id in the payload must match the one the menu was opened for, which ties the
        // edit to that NPC.
        if (menu.getEntityId() != payload.entityId()) {
            return;
        }

        Entity entity = player.level().getEntity(payload.entityId());
        if (entity == null || !ShopNpcData.hasShop(entity)) {
            return;
        }

        // The shop to edit comes from the menu's shop id, not from the payload, so only the shop
        // the editor was opened on can change.
        ShopDefinition currentDefinition = ShopManager.getShop(menu.getShopId()).orElse(null);
        if (currentDefinition == null) {
            return;
        }

        // Each operation reads only its own fields, e.g. "set_shop_title" uses textValue and
        // ignores price, count and offer index.
        switch (payload.operation()) {
            case "add_offer" -> {
                addOffer(player, currentDefinition, payload.buyOffer(), payload.price(), payload.count());
            }
            case "update_offer" -> {
                updateOffer(currentDefinition, payload.buyOffer(), payload.offerIndex(), payload.price(), payload.count());
            }
            case "remove_offer" -> {
                removeOffer(currentDefinition, payload.buyOffer(), payload.offerIndex());
            }
            case "set_shop_title" -> {
                setShopTitle(currentDefinition, payload.textValue());
            }
            case "set_npc_name" -> {
                setNpcName(entity, payload.textValue());
            }
            case "set_villager_type" -> {
                setVillagerType(entity, payload.textValue());
            }
            case "set_villager_profession" -> {
                setVillagerProfession(entity, payload.textValue());
            }
            // Unknown operation names change nothing but still fall through to the broadcast
            // below.
            default -> {
            }
        }

        // Pushes any changed menu slots and data to the viewing client after the edit.
        menu.broadcastChanges();
    }

    private static void addOffer(ServerPlayer player, ShopDefinition definition, boolean buyOffer, int price, int count) {
        // The new offer uses only the item type of the stack in the main hand; the stack's count
        // and components are not kept, and the offer quantity comes from the payload instead.
        ItemStack heldItem = player.getMainHandItem();
        // A zero or negative price or count is rejected, as is an empty hand.
        if (heldItem.isEmpty() || price <= 0 || count <= 0) {
            return;
        }

        // Both lists are copied because the new definition is built from fresh lists; the list not
        // being edited is passed through unchanged.
        List<ShopOffer> buyOffers = new ArrayList<>(definition.buyOffers());
        List<ShopOffer> sellOffers = new ArrayList<>(definition.sellOffers());
        ShopOffer offer = new ShopOffer(heldItem.getItem(), count, price);

        if (buyOffer) {
            buyOffers.add(offer);
        } else {
            sellOffers.add(offer);
        }

        ShopManager.saveShop(new ShopDefinition(
                definition.id(),
                definition.title(),
                definition.currencyType(),
                definition.currencyItem(),
                buyOffers,
                sellOffers
        ));
    }

    private static void updateOffer(ShopDefinition definition, boolean buyOffer, int offerIndex, int price, int count) {
        if (price <= 0 || count <= 0) {
            return;
        }

        List<ShopOffer> buyOffers = new ArrayList<>(definition.buyOffers());
        List<ShopOffer> sellOffers = new ArrayList<>(definition.sellOffers());
        List<ShopOffer> target = buyOffer ? buyOffers : sellOffers;
        // The index is checked against the chosen side's list, e.g. with three sell offers, index
        // 3 or -1 is ignored.
        if (offerIndex < 0 || offerIndex >= target.size()) {
            return;
        }

        ShopOffer current = target.get(offerIndex);
        // The item stays the same; only count and price are replaced, in ShopOffer's item, count,
        // price argument order.
        target.set(offerIndex, new ShopOffer(current.item(), count, price));

        ShopManager.saveShop(new ShopDefinition(
                definition.id(),
                definition.title(),
                definition.currencyType(),
                definition.currencyItem(),
                buyOffers,
                sellOffers
        ));
    }

    private static void removeOffer(ShopDefinition definition, boolean buyOffer, int offerIndex) {
        List<ShopOffer> buyOffers = new ArrayList<>(definition.buyOffers());
        List<ShopOffer> sellOffers = new ArrayList<>(definition.sellOffers());
        List<ShopOffer> target = buyOffer ? buyOffers : sellOffers;
        if (offerIndex < 0 || offerIndex >= target.size()) {
            return;
        }

        // Removal edits the copied list, so returning early below leaves the stored shop
        // untouched, e.g. removing the single buy offer of a shop with no sell offers saves
        // nothing.
        target.remove(offerIndex);
        // A shop must keep at least one offer, so removing the last one is not saved
        if (buyOffers.isEmpty() && sellOffers.isEmpty()) {
            return;
        }

        ShopManager.saveShop(new ShopDefinition(
                definition.id(),
                definition.title(),
                definition.currencyType(),
                definition.currencyItem(),
                buyOffers,
                sellOffers
        ));
    }

    private static void setShopTitle(ShopDefinition definition, String title) {
        // A null or whitespace-only title is ignored; otherwise surrounding spaces are stripped,
        // e.g. "  Smithy " is saved as "Smithy".
        String trimmed = title == null ? "" : title.trim();
        if (trimmed.isEmpty()) {
            return;
        }

        ShopManager.saveShop(new ShopDefinition(
                definition.id(),
                trimmed,
                definition.currencyType(),
                definition.currencyItem(),
                definition.buyOffers(),
                definition.sellOffers()
        ));
    }

    private static void setNpcName(Entity entity, String npcName) {
        String trimmed = npcName == null ? "" : npcName.trim();
        if (trimmed.isEmpty()) {
            return;
        }

        // The name is shown on the entity and also recorded in the shop NPC data.
        entity.setCustomName(Component.literal(trimmed));
        entity.setCustomNameVisible(true);
        ShopNpcData.setNpcName(entity, trimmed);
    }

    private static void setVillagerType(Entity entity, String villagerTypeId) {
        // Type and profession changes apply only to villagers; other shop entities are left
        // unchanged.
        if (!(entity instanceof Villager villager)) {
            return;
        }

        VillagerType villagerType = BuiltInRegistries.VILLAGER_TYPE.get(ResourceLocation.tryParse(villagerTypeId));
        if (villagerType == null) {
            return;
        }

        VillagerData currentData = villager.getVillagerData();
        // VillagerData is replaced with a copy carrying the new type, keeping profession and
        // level.
        villager.setVillagerData(currentData.setType(villagerType));
    }

    private static void setVillagerProfession(Entity entity, String villagerProfessionId) {
        if (!(entity instanceof Villager villager)) {
            return;
        }

        VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.tryParse(villagerProfessionId));
        if (profession == null) {
            return;
        }

        VillagerData currentData = villager.getVillagerData();
        // Same pattern as the type change: the profession is replaced, and type and level are
        // kept.
        villager.setVillagerData(currentData.setProfession(profession));
    }
}
