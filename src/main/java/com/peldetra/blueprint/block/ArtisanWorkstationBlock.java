package com.peldetra.blueprint.block;

import com.peldetra.blueprint.artisan.ArtisanWorkstationType;
import com.peldetra.blueprint.block.entity.ArtisanWorkstationBlockEntity;
import com.peldetra.blueprint.menu.ArtisanWorkstationMenu;
import com.peldetra.blueprint.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
 * One block class for all five workstations; each instance carries its type, which picks the
 * recipe list, the menu title and the skill category. Its block entity reads the type back from
 * this block, on the client as well.
 */
public class ArtisanWorkstationBlock extends Block implements EntityBlock {
    private final ArtisanWorkstationType workstationType;

    public ArtisanWorkstationBlock(Properties properties, ArtisanWorkstationType workstationType) {
        super(properties);
        this.workstationType = workstationType;
    }

    public ArtisanWorkstationType getWorkstationType() {
        return workstationType;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArtisanWorkstationBlockEntity(pos, state);
    }

    /**
     * Only the server ticks a workstation; the client reads progress from the menu's data slots.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        if (level.isClientSide || blockEntityType != ModBlockEntities.ARTISAN_WORKSTATION.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) ->
                ArtisanWorkstationBlockEntity.tick(tickLevel, tickPos, tickState, (ArtisanWorkstationBlockEntity) blockEntity);
    }

    /**
     * The position goes into the extra data, where the client menu constructor reads it to find
     * its own copy of the block entity.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide
                && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ArtisanWorkstationBlockEntity workstation) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, opener) -> new ArtisanWorkstationMenu(containerId, inventory, workstation),
                    Component.translatable(workstationType.getTitleKey())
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
                && level.getBlockEntity(pos) instanceof ArtisanWorkstationBlockEntity workstation) {
            workstation.dropAllContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
