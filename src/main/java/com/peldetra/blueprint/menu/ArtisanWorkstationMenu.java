/*
 * Serves an artisan workstation screen: one take-only output slot followed by the player's 27
 * inventory and 9 hotbar slots, plus eleven integer data slots that carry crafting state to the
 * client. broadcastChanges copies selection, skill, progress, quantity, craftability and fatigue
 * values from the block entity into those data slots, and the base class then syncs them. The
 * client-side getters read the synced values and clamp most of them. Screen actions arrive as
 * encoded button ids. 1000 starts a craft, 2000 to 2999 set a quantity, and ids below the recipe
 * count select a recipe. The block entity owns the real state in each case.
 */
package com.peldetra.blueprint.menu;

import com.peldetra.blueprint.artisan.ArtisanRecipeEntry;
import com.peldetra.blueprint.artisan.ArtisanWorkstationType;
import com.peldetra.blueprint.block.entity.ArtisanWorkstationBlockEntity;
import com.peldetra.blueprint.registry.ModBlocks;
import com.peldetra.blueprint.registry.ModMenus;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

public class ArtisanWorkstationMenu extends AbstractContainerMenu {
    private static final int SLOT_COUNT = 1;

    /**
     * Menu slot indices: 0 is the output, 1 to 27 the main inventory, 28 to 36 the hotbar, and 37
     * is the exclusive end used by quickMoveStack.
     */
    private static final int PLAYER_INV_START = SLOT_COUNT;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    private static final int HOTBAR_START = PLAYER_INV_END;
    private static final int HOTBAR_END = HOTBAR_START + 9;

    private static final int PLAYER_INV_START_Y = 134;
    private static final int HOTBAR_Y = 192;

    /**
     * Because the recipe base is 0, a recipe's button id equals its index, so recipe ids only stay
     * apart from the craft and quantity ranges while fewer than 1000 recipes exist.
     */
    private static final int SELECT_BUTTON_BASE = 0;
    private static final int CRAFT_BUTTON_ID = 1000;
    private static final int QUANTITY_SET_BASE = 2000;

    /**
     * Screen pixel position of the output slot.
     */
    private static final int RESULT_SLOT_X = 346;
    private static final int RESULT_SLOT_Y = 54;

    private final ArtisanWorkstationBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ArtisanWorkstationType workstationType;
    private final Player owner;

    /**
     * Each value travels as a single int. Flags are stored as 1 for true and 0 for false.
     */
    private final DataSlot selectedRecipe = DataSlot.standalone();
    private final DataSlot selectedSkillUnlocked = DataSlot.standalone();
    private final DataSlot progress = DataSlot.standalone();
    private final DataSlot maxProgress = DataSlot.standalone();
    private final DataSlot crafting = DataSlot.standalone();
    private final DataSlot selectedQuantity = DataSlot.standalone();
    private final DataSlot maxCraftable = DataSlot.standalone();
    private final DataSlot selectedCraftTime = DataSlot.standalone();
    private final DataSlot selectedFatigueCost = DataSlot.standalone();
    private final DataSlot currentFatigue = DataSlot.standalone();
    private final DataSlot maxFatigue = DataSlot.standalone();

    /**
     * Client-side constructor: reads the block position the server wrote when opening and looks up
     * the block entity there. If none is found, the null reaches the other constructor, which
     * throws. A block entity of another type makes the cast throw.
     */
    public ArtisanWorkstationMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                (ArtisanWorkstationBlockEntity) playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public ArtisanWorkstationMenu(int containerId, Inventory playerInventory, ArtisanWorkstationBlockEntity blockEntity) {
        super(ModMenus.ARTISAN_WORKSTATION.get(), containerId);
        if (blockEntity == null) {
            throw new IllegalStateException("Artisan Workstation block entity is missing");
        }

        this.blockEntity = blockEntity;
        this.blockPos = blockEntity.getBlockPos();
        this.owner = playerInventory.player;
        // Bound to the player's level and the workstation position; stillValid evaluates against
        // it.
        this.access = ContainerLevelAccess.create(playerInventory.player.level(), blockPos);
        this.workstationType = blockEntity.getWorkstationType();

        // The output slot refuses every insertion. When a stack is taken, the base handling runs
        // first and then the block entity is told which player took what.
        addSlot(new SlotItemHandler(blockEntity.getItemHandler(), ArtisanWorkstationBlockEntity.SLOT_OUTPUT, RESULT_SLOT_X, RESULT_SLOT_Y) {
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
        // Slot indices follow addSlot order, so the output must be added first to sit at index 0,
        // matching the constants quickMoveStack relies on.
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);

        // Data slots are matched by registration order, so this order is the sync layout on both
        // sides.
        addDataSlot(selectedRecipe);
        addDataSlot(selectedSkillUnlocked);
        addDataSlot(progress);
        addDataSlot(maxProgress);
        addDataSlot(crafting);
        addDataSlot(selectedQuantity);
        addDataSlot(maxCraftable);
        addDataSlot(selectedCraftTime);
        addDataSlot(selectedFatigueCost);
        addDataSlot(currentFatigue);
        addDataSlot(maxFatigue);
    }

    public ArtisanWorkstationType getWorkstationType() {
        return workstationType;
    }

    public List<ArtisanRecipeEntry> getRecipes() {
        return blockEntity.getRecipes();
    }

    public int getSelectedRecipeIndex() {
        return selectedRecipe.get();
    }

    /**
     * Out-of-range indices are ignored. Only the local data slot changes, not the block entity,
     * and the next broadcastChanges overwrites it with the block entity's index.
     */
    public void setSelectedRecipeIndex(int index) {
        if (index < 0 || index >= getRecipes().size()) {
            return;
        }
        selectedRecipe.set(index);
    }

    public ArtisanRecipeEntry getSelectedRecipe() {
        int index = getSelectedRecipeIndex();
        List<ArtisanRecipeEntry> recipes = getRecipes();
        // With an empty recipe list, even index 0 fails the bound check and null is returned.
        return index >= 0 && index < recipes.size() ? recipes.get(index) : null;
    }

    public int getSelectedQuantity() {
        // A synced 0 or negative reads as 1.
        return Math.max(1, selectedQuantity.get());
    }

    public int getMaxCraftable() {
        return Math.max(0, maxCraftable.get());
    }

    public int getProgress() {
        return progress.get();
    }

    public int getMaxProgress() {
        // Never returns less than 1, even before any value has synced.
        return Math.max(1, maxProgress.get());
    }

    public boolean isCrafting() {
        return crafting.get() == 1;
    }

    /**
     * Every check reads synced values. For example, with maxCraftable 3 and quantity 4, the last
     * comparison fails and crafting is refused.
     */
    public boolean canCraftSelected(Player player) {
        return getSelectedRecipe() != null
                && isSelectedSkillUnlocked()
                && !isCrafting()
                && getMaxCraftable() > 0
                && getSelectedQuantity() > 0
                && getSelectedQuantity() <= getMaxCraftable();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == CRAFT_BUTTON_ID) {
            // The craft result is returned straight from the block entity, with no extra broadcast
            // here.
            return blockEntity.tryStartCraft(player);
        }
        // Ids 2000 to 2999 encode the quantity as the offset, so 2005 sets 5 and 2000 sets 0.
        // Broadcasting right away pushes the block entity's new value to the client.
        if (id >= QUANTITY_SET_BASE && id < QUANTITY_SET_BASE + 1000) {
            blockEntity.setSelectedQuantity(id - QUANTITY_SET_BASE, player);
            broadcastChanges();
            return true;
        }

        // Every other id is tried as a recipe index. For example, id 3 with five recipes selects
        // index 3. Negative ids, and ids from 1001 to 1999 that are not below the recipe count,
        // return false.
        int recipeIndex = id - SELECT_BUTTON_BASE;
        if (recipeIndex >= 0 && recipeIndex < getRecipes().size()) {
            blockEntity.setSelectedRecipeIndex(recipeIndex);
            broadcastChanges();
            return true;
        }
        return false;
    }

    public boolean selectedRecipeRequiresSkill() {
        return blockEntity.selectedRecipeRequiresSkill();
    }

    public String getSelectedRecipeRequiredSkillNameKey() {
        ArtisanRecipeEntry recipe = getSelectedRecipe();
        // Empty string when no recipe is selected.
        return recipe == null ? "" : recipe.requiredSkillNameKey();
    }

    public boolean isSelectedSkillUnlocked() {
        return selectedSkillUnlocked.get() == 1;
    }

    /**
     * Scans every slot the owner's Inventory reports through getContainerSize and sums the counts
     * of stacks with the same item and components as the target. It uses the menu's owner, not a
     * passed-in player.
     */
    public int countPlayerItems(ItemStack target) {
        int total = 0;
        for (int i = 0; i < owner.getInventory().getContainerSize(); i++) {
            ItemStack stack = owner.getInventory().getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, target)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public int getSelectedCraftTime() {
        return Math.max(0, selectedCraftTime.get());
    }

    public int getSelectedFatigueCost() {
        return Math.max(0, selectedFatigueCost.get());
    }

    public int getCurrentFatigue() {
        return Math.max(0, currentFatigue.get());
    }

    public int getMaxFatigue() {
        return Math.max(0, maxFatigue.get());
    }

    @Override
    public void broadcastChanges() {
        // Owner-specific values are computed for the player the menu was opened for. The fields
        // are set before super so that the base class sees and sends only the changed values.
        selectedRecipe.set(blockEntity.getSelectedRecipeIndex());
        selectedSkillUnlocked.set(blockEntity.hasRequiredSkill(owner) ? 1 : 0);
        progress.set(blockEntity.getProgress());
        maxProgress.set(blockEntity.getMaxProgress());
        crafting.set(blockEntity.isCrafting() ? 1 : 0);
        selectedQuantity.set(blockEntity.getSelectedQuantity());
        maxCraftable.set(blockEntity.getMaxCraftableQuantity(owner));
        selectedCraftTime.set(blockEntity.getSelectedCraftTime(owner));
        selectedFatigueCost.set(blockEntity.getSelectedFatigueCost(owner));
        currentFatigue.set(blockEntity.getCurrentFatigue(owner));
        maxFatigue.set(blockEntity.getMaxFatigue(owner));
        super.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack source = slot.getItem();
        ItemStack copy = source.copy();

        // The output goes to the whole player range, searched from the end. Main inventory items
        // go to the hotbar, and hotbar items go to the main inventory. Nothing is ever moved into
        // the output slot.
        if (index < SLOT_COUNT) {
            if (!moveItemStackTo(source, PLAYER_INV_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            if (!moveItemStackTo(source, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(source, PLAYER_INV_START, HOTBAR_START, false)) {
            return ItemStack.EMPTY;
        }

        // An emptied slot is cleared through setByPlayer. A partly moved stack only marks the slot
        // changed.
        if (source.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // For the output slot this also reaches the block entity's onResultTaken. It passes the
        // copy taken before the move, which holds the original count.
        slot.onTake(player, copy);
        return copy;
    }

    /**
     * Closes once the player is out of reach or the block at the position is no longer the block
     * for this workstation type. The switch has no default, so a new type needs its own case. With
     * no level, the answer is false.
     */
    @Override
    public boolean stillValid(Player player) {
        // Reach is checked with a 4.0 block allowance before the block type at the position is
        // compared.
        return access.evaluate((level, pos) -> player.canInteractWithBlock(pos, 4.0D) && switch (workstationType) {
            case FIBER -> level.getBlockState(pos).is(ModBlocks.FIBER_WORKSTATION.get());
            case BUTCHER -> level.getBlockState(pos).is(ModBlocks.BUTCHER_WORKSTATION.get());
            case MINING -> level.getBlockState(pos).is(ModBlocks.MINING_WORKSTATION.get());
            case FISHING -> level.getBlockState(pos).is(ModBlocks.FISHING_WORKSTATION.get());
            case SMITHING -> level.getBlockState(pos).is(ModBlocks.SMITHING_WORKSTATION.get());
        }, false);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public int getQuantitySetButtonId(int quantity) {
        // clickMenuButton only decodes 2000 to 2999 as quantities, so the quantity must stay
        // within 0 to 999 to round-trip. Negative input maps to 2000, which means quantity 0.
        return QUANTITY_SET_BASE + Math.max(0, quantity);
    }

    public int getCraftButtonId() {
        return CRAFT_BUTTON_ID;
    }

    /**
     * Maps rows to Inventory indices 9 to 35. For example, row 1 column 2 is inventory index 20,
     * placed at x 44, y 152.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, PLAYER_INV_START_Y + row * 18));
            }
        }
    }

    /**
     * Hotbar Inventory indices 0 to 8, in one row at y 192.
     */
    private void addPlayerHotbar(Inventory inventory) {
        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(inventory, column, 8 + column * 18, HOTBAR_Y));
        }
    }
}
