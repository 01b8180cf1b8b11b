/*
 * Immutable description of one shop: its id, title, how it charges and two lists of offers.
 * currencyItem matters only for ITEM shops, and ShopManager sets it to air for Faction War money.
 */
package com.peldetra.blueprint.shop;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public record ShopDefinition(
        String id,
        String title,
        ShopCurrencyType currencyType,
        Item currencyItem,
        List<ShopOffer> buyOffers,
        List<ShopOffer> sellOffers
) {
    public Component titleComponent() {
        return Component.literal(title);
    }

    public boolean usesItemCurrency() {
        return currencyType == ShopCurrencyType.ITEM;
    }

    public boolean usesFactionWarMoney() {
        return currencyType == ShopCurrencyType.FACTION_WAR_MONEY;
    }
}
