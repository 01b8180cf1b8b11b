package com.peldetra.blueprint.item;

import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionProgressionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A potion that undoes the profession choice: the profession, its stat points, its progression
 * and every skills category are cleared, so the player can choose again.
 */
public class ResetPotionItem extends Item {
    /**
     * ProfessionProgressionManager's root in persistent data; once it is gone the next choice
     * records a fresh baseline level.
     */
    private static final String PROGRESSION_ROOT_TAG = "blueprint_profession_progression";
    private static final int DRINK_DURATION = 32;

    public ResetPotionItem(Properties properties) {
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
     * The sync payload built afterwards has an empty profession id, so the client counts as having
     * no profession and K offers the selection again. One potion is used up, except in creative
     * mode.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        if (!level.isClientSide && livingEntity instanceof ServerPlayer player) {
            ProfessionManager.resetProfession(player);
            ProfessionStatManager.reset(player);
            ProfessionManager.resetPuffishCategories(player.server, player);
            player.getPersistentData().remove(PROGRESSION_ROOT_TAG);
            PacketDistributor.sendToPlayer(player, ProfessionProgressionManager.createSyncPayload(player));
            player.sendSystemMessage(Component.translatable("message.blueprint.profession.reset"));
        }
        stack.consume(1, livingEntity);
        return stack;
    }
}
