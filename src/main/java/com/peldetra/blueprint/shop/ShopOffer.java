/*
 * One trade line: itemCount of an item for a price, both raised to at least 1. createDisplayStack
 * scales the count, so a count of 8 at quantity 3 shows 24.
 */
package com.peldetra.blueprint.shop;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ShopOffer(
        Item item,
        int itemCount,
        int price
) {
    public ShopOffer {
        itemCount = Math.max(1, itemCount);
        price = Math.max(1, price);
    }

    public ItemStack createSingleTradeStack() {
        return new ItemStack(item, itemCount);
    }

    public ItemStack createDisplayStack(int quantity) {
        return new ItemStack(item, Math.max(1, itemCount * Math.max(1, quantity)));
    }
}
