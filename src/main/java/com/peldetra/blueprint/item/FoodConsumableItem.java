/*
 * Passes its properties straight to Item and overrides nothing, adding no behaviour of its own.
 */
package com.peldetra.blueprint.item;

import net.minecraft.world.item.Item;

/**
 * 可食用道具类型，与普通 Item 在逻辑层面完全一致。
 */
public class FoodConsumableItem extends Item {

    public FoodConsumableItem(Properties properties) {
        super(properties);
    }
}
