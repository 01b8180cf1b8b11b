/*
 * Serves the blueprint workbench screen: a blueprint slot, a grid of material slots and a
 * take-only result slot, followed by the player inventory and hotbar. Six integer data slots carry
 * progress, the crafting flag, a failure reason and fatigue to the client. Material slots accept
 * either the material the block entity binds to that slot or, when none is bound, any item that is
 * not a blueprint. Shift-clicking sends blueprints to the blueprint slot and sends materials to
 * their bound slot before any free material slot. The requirement checks mix synced fatigue values
 * with direct block entity and player queries.
 */
package com.peldetra.blueprint.menu;

import com.peldetra.blueprint.block.entity.BlueprintWorkbenchBlockEntity;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.recipe.BlueprintRecipeManager;
import com.peldetra.blueprint.registry.ModBlocks;
import com.peldetra.blueprint.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

public class BlueprintWorkbenchMenu extends AbstractContainerMenu {
    /**
     * The index constants assume twelve workbench slots ahead of the player slots. The main
     * inventory then spans 12 to 38 and the hotbar 39 to 47.
     */
    private static final int SLOT_COUNT = 12;
    private static final int PLAYER_INV_START = SLOT_COUNT;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    private static final int HOTBAR_START = PLAYER_INV_END;
    private static final int HOTBAR_END = HOTBAR_START + 9;

    private static final int SLOT_BLUEPRINT_X = 18;
    private static final int SLOT_BLUEPRINT_Y = 37;
    /**
     * Material slots form a grid five columns wide, 18 pixels apart horizontally, with rows 22
     * pixels apart.
     */
    private static final int SLOT_MATERIAL_START_X = 54;
    private static final int SLOT_MATERIAL_START_Y = 19;
    private static final int MATERIAL_SLOT_COLUMNS = 5;
    private static final int SLOT_ROW_STRIDE = 22;
    private static final int SLOT_STRIDE = 18;
    private static final int SLOT_RESULT_X = 170;
    private static final int SLOT_RESULT_Y = 37;

    private static final int PLAYER_INV_Y = 140;
    private static final int HOTBAR_Y = 198;

    private final BlueprintWorkbenchBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    private final Player player;
    private final DataSlot progress = DataSlot.standalone();
    private final DataSlot maxProgress = DataSlot.standalone();
    private final DataSlot crafting = DataSlot.standalone();
    private final DataSlot failureReason = DataSlot.standalone();
    private final DataSlot currentFatigue = DataSlot.standalone();
    private final DataSlot maxFatigue = DataSlot.standalone();

    public BlueprintWorkbenchMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                (BlueprintWorkbenchBlockEntity) playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public BlueprintWorkbenchMenu(int containerId, Inventory playerInventory, BlueprintWorkbenchBlockEntity blockEntity) {
        super(ModMenus.BLUEPRINT_WORKBENCH.get(), containerId);
        if (blockEntity == null) {
            throw new IllegalStateException("Blueprint Workbench block entity is missing");
        }

        this.blockEntity = blockEntity;
        // Uses the block entity's own level and position; stillValid evaluates against it.
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());
        this.player = playerInventory.player;

        // Added first, so the blueprint slot is menu index 0, the target quickMoveStack uses for
        // blueprints.
        addSlot(new SlotItemHandler(blockEntity.getItemHandler(), BlueprintWorkbenchBlockEntity.SLOT_BLUEPRINT, SLOT_BLUEPRINT_X, SLOT_BLUEPRINT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BlueprintRecipeManager.isBlueprintItem(stack);
            }
        });

        for (int i = 0; i < BlueprintWorkbenchBlockEntity.MATERIAL_SLOT_COUNT; i++) {
            // Declared final so that each anonymous slot keeps its own block entity index.
            final int slotIndex = BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_START + i;
            int x = materialSlotX(i);
            int y = materialSlotY(i);
            addSlot(new SlotItemHandler(blockEntity.getItemHandler(), slotIndex, x, y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // The binding is looked up on every placement check, so it follows whatever
                    // blueprint is currently loaded. A bound slot accepts only the same item with
                    // the same components.
                    ItemStack required = BlueprintWorkbenchMenu.this.blockEntity.getRequiredMaterialForSlot(slotIndex);
                    if (!required.isEmpty()) {
                        return ItemStack.isSameItemSameComponents(required, stack);
                    }
                    return !BlueprintRecipeManager.isBlueprintItem(stack);
                }
            });
        }

        // The result slot refuses insertion. When a stack is taken, the base handling runs first
        // and then the block entity is notified.
        addSlot(new SlotItemHandler(blockEntity.getItemHandler(), BlueprintWorkbenchBlockEntity.SLOT_RESULT, SLOT_RESULT_X, SLOT_RESULT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                super.onTake(player, stack);
                blockEntity.onResultTaken(player, stack);
            }
        });

        // Player slots start right after the workbench slots, so the constants hold only while the
        // blueprint slot, the material slots and the result slot total twelve.
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        // Registration order is the sync layout both sides share.
        addDataSlot(progress);
        addDataSlot(maxProgress);
        addDataSlot(crafting);
        addDataSlot(failureReason);
        addDataSlot(currentFatigue);
        addDataSlot(maxFatigue);
    }

    @Override
    public void broadcastChanges() {
        // Fatigue is read from FatigueManager for the player the menu was opened with.
        progress.set(blockEntity.getProgress());
        maxProgress.set(blockEntity.getMaxProgress());
        crafting.set(blockEntity.isCrafting() ? 1 : 0);
        failureReason.set(blockEntity.getLastFailureReason());
        currentFatigue.set(FatigueManager.getCurrentFatigue(player));
        maxFatigue.set(FatigueManager.getMaxFatigue(player));
        super.broadcastChanges();
    }

    public BlueprintWorkbenchBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public int getProgress() {
        return progress.get();
    }

    public int getMaxProgress() {
        // Unclamped, so 0 can be returned before anything syncs.
        return maxProgress.get();
    }

    public int getEffectiveRequiredFatigue() {
        return blockEntity.getEffectiveRequiredFatigue(player);
    }

    public int getEffectiveCraftTimeTicks() {
        return blockEntity.getEffectiveCraftTimeTicks(player);
    }

    /**
     * Based on the base required fatigue, not the player-adjusted value, and floored at 0.
     */
    public int getSmithingExperienceReward() {
        return Math.max(0, blockEntity.getRequiredFatigue());
    }

    public boolean isCrafting() {
        return crafting.get() == 1;
    }

    public int getFailureReason() {
        return failureReason.get();
    }

    public int getCurrentFatigue() {
        return currentFatigue.get();
    }

    public int getMaxFatigue() {
        return maxFatigue.get();
    }

    /**
     * Combines the synced current and max fatigue with the player-adjusted requirement read
     * directly. For example, current 40 plus required 15 is 55, which exceeds a max of 50, so the
     * craft is refused.
     */
    public boolean canStartCraft() {
        return blockEntity.hasValidBlueprint()
                && blockEntity.hasRequiredMaterials()
                && blockEntity.canOutputResult()
                && blockEntity.hasRequiredSmithingSkill(player)
                && getCurrentFatigue() + getEffectiveRequiredFatigue() <= getMaxFatigue()
                && !blockEntity.isCrafting();
    }

    public boolean hasSkillRequirementFailure() {
        return blockEntity.hasValidBlueprint() && !blockEntity.hasRequiredSmithingSkill(player);
    }

    /**
     * Reports a fatigue failure only when the skill check passes, so it never coincides with
     * hasSkillRequirementFailure.
     */
    public boolean hasFatigueRequirementFailure() {
        return blockEntity.hasValidBlueprint()
                && blockEntity.hasRequiredSmithingSkill(player)
                && !blockEntity.hasRequiredFatigueCapacity(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack empty = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return empty;
        }

        ItemStack sourceStack = slot.getItem();
        ItemStack copiedStack = sourceStack.copy();

        if (index < SLOT_COUNT) {
            // Workbench slots, including the result, empty into the whole player range, searched
            // from the end.
            if (!moveItemStackTo(sourceStack, PLAYER_INV_START, HOTBAR_END, true)) {
                return empty;
            }
        } else {
            // A blueprint that does not fit slot 0 stays put; it has no fallback to the other
            // inventory section.
            if (BlueprintRecipeManager.isBlueprintItem(sourceStack)) {
                if (!moveItemStackTo(sourceStack, 0, 1, false)) {
                    return empty;
                }
            } else if (moveToRequiredMaterialSlot(sourceStack)) {
                // Material is bound to a specific slot for this blueprint.
            } else if (!moveItemStackTo(sourceStack, BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_START, BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_END_EXCLUSIVE, false)) {
                if (index < HOTBAR_START) {
                    if (!moveItemStackTo(sourceStack, HOTBAR_START, HOTBAR_END, false)) {
                        return empty;
                    }
                } else if (index < HOTBAR_END) {
                    if (!moveItemStackTo(sourceStack, PLAYER_INV_START, HOTBAR_START, false)) {
                        return empty;
                    }
                } else {
                    // Indices past the hotbar move nothing.
                    return empty;
                }
            }
        }

        if (sourceStack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        slot.onTake(player, copiedStack);
        return copiedStack;
    }

    private boolean moveToRequiredMaterialSlot(ItemStack stack) {
        // Uses the first slot whose bound material matches and reports whether anything moved.
        // Even when that slot is full, the scan stops there, and the caller then tries every
        // material slot.
        for (int slot = BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_START; slot < BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_END_EXCLUSIVE; slot++) {
            ItemStack required = blockEntity.getRequiredMaterialForSlot(slot);
            if (!required.isEmpty() && ItemStack.isSameItemSameComponents(required, stack)) {
                return moveItemStackTo(stack, slot, slot + 1, false);
            }
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes when the block at the position is no longer the workbench or the player
        // is out of range.
        return AbstractContainerMenu.stillValid(access, player, ModBlocks.BLUEPRINT_WORKBENCH.get());
    }

    private static int materialSlotX(int index) {
        // Index 6 lands in column 1, so x is 54 plus 18, which is 72.
        return SLOT_MATERIAL_START_X + (index % MATERIAL_SLOT_COLUMNS) * SLOT_STRIDE;
    }

    private static int materialSlotY(int index) {
        // Index 6 lands in row 1, so y is 19 plus 22, which is 41.
        return SLOT_MATERIAL_START_Y + (index / MATERIAL_SLOT_COLUMNS) * SLOT_ROW_STRIDE;
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Inventory indices 9 to 35, with rows starting at y 140 and 18 pixels apart.
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, PLAYER_INV_Y + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory inventory) {
        for (int column = 0; column < 9; ++column) {
            // Hotbar Inventory indices 0 to 8, in one row at y 198.
            addSlot(new Slot(inventory, column, 8 + column * 18, HOTBAR_Y));
        }
    }
}
