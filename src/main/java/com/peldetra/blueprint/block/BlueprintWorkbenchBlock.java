package com.peldetra.blueprint.block;

import com.peldetra.blueprint.block.entity.BlueprintWorkbenchBlockEntity;
import com.peldetra.blueprint.menu.BlueprintWorkbenchMenu;
import com.peldetra.blueprint.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The workbench block: it holds a BlueprintWorkbenchBlockEntity, opens its menu on a right-click
 * and drops the stored items when broken. A plain Block with EntityBlock, so it keeps Block's
 * codec and model render shape and needs no codec of its own.
 */
public class BlueprintWorkbenchBlock extends Block implements EntityBlock {
    public BlueprintWorkbenchBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlueprintWorkbenchBlockEntity(pos, state);
    }

    /**
     * Only the server ticks the workbench; the client reads progress from the menu's data slots.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        if (level.isClientSide || blockEntityType != ModBlockEntities.BLUEPRINT_WORKBENCH.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) ->
                BlueprintWorkbenchBlockEntity.tick(tickLevel, tickPos, tickState, (BlueprintWorkbenchBlockEntity) blockEntity);
    }

    /**
     * Titled with the block's name. The position goes into the extra data, where the client menu
     * constructor reads it to find its own copy of the block entity.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide
                && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof BlueprintWorkbenchBlockEntity workbench) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, opener) -> new BlueprintWorkbenchMenu(containerId, inventory, workbench),
                    getName()
            ), buffer -> buffer.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Contents drop only when the block really changes, not when only its state does.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide
                && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof BlueprintWorkbenchBlockEntity workbench) {
            workbench.dropAllContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
