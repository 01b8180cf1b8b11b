package com.peldetra.blueprint.item;

import com.peldetra.blueprint.player.FatigueManager;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A potion drunk like a vanilla one that takes crafting fatigue away.
 */
public class FatigueReliefPotionItem extends Item {
    /**
     * Fatigue removed by one potion: a fifth of the base maximum of 100, or 10 minutes of natural
     * decay.
     */
    public static final int FATIGUE_RELIEF_AMOUNT = 20;
    private static final int DRINK_DURATION = 32;

    public FatigueReliefPotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_DURATION;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    /**
     * Fatigue never goes below 0; one potion is used up, except in creative mode.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        if (!level.isClientSide && livingEntity instanceof Player player) {
            FatigueManager.reduceFatigue(player, FATIGUE_RELIEF_AMOUNT);
        }
        stack.consume(1, livingEntity);
        return stack;
    }
}
