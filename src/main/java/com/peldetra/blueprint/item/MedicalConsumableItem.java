package com.peldetra.blueprint.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Bandages, salves and extracts: held in use for a fixed time, then they heal, apply their effects
 * and put the item on cooldown.
 */
public class MedicalConsumableItem extends Item {
    private final float healAmount;
    private final int cooldownTicks;
    private final int useDuration;
    private final UseAnim useAnimation;
    private final MobEffectInstance[] effects;

    public MedicalConsumableItem(Properties properties, float healAmount, int cooldownTicks, int useDuration, UseAnim useAnimation, MobEffectInstance... effects) {
        super(properties);
        this.healAmount = healAmount;
        this.cooldownTicks = cooldownTicks;
        this.useDuration = useDuration;
        this.useAnimation = useAnimation;
        this.effects = effects.clone();
    }

    /**
     * Starts using at once, even at full health; the cooldown is what limits it.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return useDuration;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return useAnimation;
    }

    /**
     * Effects are applied in the order given, each as a fresh copy so the shared instances held by
     * this item never tick down. One item is used up, except in creative mode.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        if (!level.isClientSide) {
            if (healAmount > 0.0F) {
                livingEntity.heal(healAmount);
            }
            for (MobEffectInstance effect : effects) {
                livingEntity.addEffect(new MobEffectInstance(effect));
            }
        }
        if (livingEntity instanceof Player player && cooldownTicks > 0) {
            player.getCooldowns().addCooldown(this, cooldownTicks);
        }
        stack.consume(1, livingEntity);
        return stack;
    }
}
