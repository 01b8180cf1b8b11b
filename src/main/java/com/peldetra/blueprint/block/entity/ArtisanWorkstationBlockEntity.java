package com.peldetra.blueprint.block.entity;

import com.peldetra.blueprint.artisan.ArtisanRecipeCatalog;
import com.peldetra.blueprint.artisan.ArtisanRecipeEntry;
import com.peldetra.blueprint.artisan.ArtisanWorkstationType;
import com.peldetra.blueprint.block.ArtisanWorkstationBlock;
import com.peldetra.blueprint.compat.PuffishSkillsCompat;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;
import com.peldetra.blueprint.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Shared block entity of the five workstations. A craft takes the selected recipe's ingredients,
 * times the chosen quantity, from the player's inventory when it starts, charges the fatigue once,
 * runs for the craft time and then puts the batch into the single output slot.
 */
public class ArtisanWorkstationBlockEntity extends BlockEntity {
    public static final int SLOT_OUTPUT = 0;
    public static final int TOTAL_SLOTS = 1;
    /**
     * The menu's quantity buttons cover 0 to 999, so no batch is larger.
     */
    public static final int MAX_QUANTITY = 999;

    /**
     * Every slot change marks the block entity dirty so the inventory is saved; direct stack
     * mutation through grow() bypasses this hook.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(TOTAL_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    private int selectedRecipeIndex = 0;
    private int selectedQuantity = 1;
    private int progress = 0;
    private int maxProgress = 100;
    private boolean crafting = false;
    /**
     * The running batch is kept as stacks, not as a recipe id, so a recipe reload while it runs
     * cannot change what it gives. The ingredients are kept to give them back if the block is
     * broken before the batch is done.
     */
    private ItemStack craftingOutput = ItemStack.EMPTY;
    private int craftingUnits = 0;
    private int craftingExperience = 0;
    private int craftingYieldPoints = 0;
    private final List<ItemStack> craftingIngredients = new ArrayList<>();
    private int pendingExperience = 0;
    private int pendingExperienceItems = 0;

    public ArtisanWorkstationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARTISAN_WORKSTATION.get(), pos, state);
    }

    /**
     * Read from the block, so a client copy made from the block state knows its type too. A state
     * of any other block gives FIBER, the same fallback ModBlocks uses for an unknown name.
     */
    public ArtisanWorkstationType getWorkstationType() {
        return getBlockState().getBlock() instanceof ArtisanWorkstationBlock block
                ? block.getWorkstationType()
                : ArtisanWorkstationType.FIBER;
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public List<ArtisanRecipeEntry> getRecipes() {
        return ArtisanRecipeCatalog.getRecipes(getWorkstationType());
    }

    public int getSelectedRecipeIndex() {
        return selectedRecipeIndex;
    }

    /**
     * Out-of-range indices are ignored. Picking another recipe sets the quantity back to 1, and
     * the client copy is updated so its skill check follows the selection.
     */
    public void setSelectedRecipeIndex(int index) {
        if (index < 0 || index >= getRecipes().size() || index == selectedRecipeIndex) {
            return;
        }
        selectedRecipeIndex = index;
        selectedQuantity = 1;
        markUpdated();
    }

    private ArtisanRecipeEntry getSelectedRecipe() {
        List<ArtisanRecipeEntry> recipes = getRecipes();
        return selectedRecipeIndex >= 0 && selectedRecipeIndex < recipes.size() ? recipes.get(selectedRecipeIndex) : null;
    }

    public int getSelectedQuantity() {
        return Math.max(1, selectedQuantity);
    }

    /**
     * Clamped to 1 and to what this player can craft now. Example: asking for 20 with ingredients
     * for 6 stores 6; with ingredients for none it stores 1.
     */
    public void setSelectedQuantity(int quantity, Player player) {
        int clamped = Mth.clamp(quantity, 1, Math.max(1, getMaxCraftableQuantity(player)));
        if (clamped != selectedQuantity) {
            selectedQuantity = clamped;
            setChanged();
        }
    }

    public boolean selectedRecipeRequiresSkill() {
        ArtisanRecipeEntry recipe = getSelectedRecipe();
        return recipe != null && recipe.requiresSkill();
    }

    /**
     * True for a recipe without a skill. A required skill must be unlocked in this workstation's
     * category, so with Puffish Skills absent such a recipe stays locked. No recipe gives false.
     */
    public boolean hasRequiredSkill(Player player) {
        ArtisanRecipeEntry recipe = getSelectedRecipe();
        if (recipe == null) {
            return false;
        }
        if (!recipe.requiresSkill()) {
            return true;
        }
        return PuffishSkillsCompat.isSkillUnlocked(player, getWorkstationType().getSkillCategoryId(), recipe.requiredSkillId());
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public boolean isCrafting() {
        return crafting;
    }

    /**
     * Counts whole batches the player's inventory pays for, limited by the room left in the output
     * slot and by MAX_QUANTITY. Example: 2 fiber per craft with 9 in the inventory gives 4.
     */
    public int getMaxCraftableQuantity(Player player) {
        ArtisanRecipeEntry recipe = getSelectedRecipe();
        if (recipe == null || player == null) {
            return 0;
        }

        int max = MAX_QUANTITY;
        for (ItemStack ingredient : recipe.ingredients()) {
            if (ingredient.isEmpty()) {
                continue;
            }
            max = Math.min(max, countInventoryItems(player.getInventory(), ingredient) / ingredient.getCount());
        }
        return Math.min(max, outputRoomInUnits(recipe.result()));
    }

    /**
     * The recipe's craft time for the whole batch. Example: 100 ticks × 3 gives 300, or 240 for a
     * life artisan with 10 EFFICIENCY points at a life-artisan workstation.
     */
    public int getSelectedCraftTime(Player player) {
        ArtisanRecipeEntry recipe = getSelectedRecipe();
        if (recipe == null) {
            return 0;
        }
        return getEffectiveCraftTimeTicks(player, recipe, getSelectedQuantity());
    }

    public int getSelectedFatigueCost(Player player) {
        return FatigueManager.getEffectiveFatigueCost(player, getSelectedRecipe(), getWorkstationType(), getSelectedQuantity());
    }

    public int getCurrentFatigue(Player player) {
        return FatigueManager.getCurrentFatigue(player);
    }

    public int getMaxFatigue(Player player) {
        return FatigueManager.getMaxFatigue(player);
    }

    /**
     * Runs on the server from the menu's craft button. Every refusal is told to the player in chat;
     * a refused start changes nothing.
     */
    public boolean tryStartCraft(Player player) {
        if (level == null || level.isClientSide || player == null) {
            return false;
        }

        ArtisanRecipeEntry recipe = getSelectedRecipe();
        if (recipe == null) {
            return false;
        }

        if (crafting) {
            tell(player, Component.translatable("message.blueprint.artisan.busy"));
            return false;
        }

        if (!hasRequiredSkill(player)) {
            tell(player, Component.translatable("message.blueprint.artisan.skill_locked", skillName(recipe)));
            return false;
        }

        int quantity = getSelectedQuantity();
        if (outputRoomInUnits(recipe.result()) < quantity) {
            tell(player, Component.translatable("message.blueprint.artisan.output_full"));
            return false;
        }

        if (getMaxCraftableQuantity(player) < quantity) {
            tell(player, Component.translatable("message.blueprint.artisan.missing_ingredients", quantity, recipe.result().getHoverName()));
            return false;
        }

        int fatigueCost = getSelectedFatigueCost(player);
        if (!FatigueManager.canAffordFatigueCost(player, fatigueCost)) {
            tell(player, Component.translatable(
                    "message.blueprint.fatigue_too_high",
                    getCurrentFatigue(player),
                    fatigueCost,
                    getMaxFatigue(player)
            ));
            return false;
        }

        craftingIngredients.clear();
        for (ItemStack ingredient : recipe.ingredients()) {
            if (ingredient.isEmpty()) {
                continue;
            }
            ItemStack batch = ingredient.copyWithCount(ingredient.getCount() * quantity);
            removeInventoryItems(player.getInventory(), batch);
            craftingIngredients.add(batch);
        }
        FatigueManager.addFatigue(player, fatigueCost);

        this.craftingOutput = recipe.result().copyWithCount(recipe.result().getCount() * quantity);
        this.craftingUnits = quantity;
        // The experience of a batch is its base fatigue cost, before the player's reductions; a
        // null player gets none of them. Example: a tier-1 recipe × 5 gives 5.
        this.craftingExperience = Math.max(1, FatigueManager.getEffectiveFatigueCost(null, recipe, getWorkstationType(), quantity));
        this.craftingYieldPoints = getProfessionBonusPoints(player, ProfessionStatManager.ProfessionStat.YIELD);
        this.maxProgress = Math.max(1, getEffectiveCraftTimeTicks(player, recipe, quantity));
        this.progress = 0;
        this.crafting = true;
        markUpdated();
        return true;
    }

    /**
     * Mirrors the workbench: the taker must follow the profession of this workstation's category,
     * and gets a share of the pending experience for the items taken. YIELD adds 0.5% a point.
     */
    public void onResultTaken(Player player, ItemStack takenStack) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (takenStack.isEmpty() || pendingExperience <= 0 || pendingExperienceItems <= 0) {
            return;
        }

        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(serverPlayer).orElse(null);
        if (profession == null || !profession.categoryId().equals(getWorkstationType().getSkillCategoryId())) {
            return;
        }

        int takenCount = Math.min(takenStack.getCount(), pendingExperienceItems);
        if (takenCount <= 0) {
            return;
        }

        // Example: 10 XP pending over 5 items with 2 taken gives 4; 8 YIELD points make it
        // round(4 × 1.04) = 4.
        int awarded = Math.max(1, pendingExperience * takenCount / pendingExperienceItems);
        int yield = getProfessionBonusPoints(serverPlayer, ProfessionStatManager.ProfessionStat.YIELD);
        if (yield > 0) {
            awarded = Math.max(1, (int) Math.round(awarded * (1.0D + yield * 0.005D)));
        }
        PuffishSkillsCompat.addCategoryExperience(serverPlayer, getWorkstationType().getSkillCategoryId(), awarded);
        pendingExperience = Math.max(0, pendingExperience - awarded);
        pendingExperienceItems = Math.max(0, pendingExperienceItems - takenCount);
        setChanged();
    }

    /**
     * Drops the output slot and, while a batch runs, gives back its ingredients; the batch itself
     * is lost.
     */
    public void dropAllContents(Level level, BlockPos pos) {
        for (int slot = 0; slot < TOTAL_SLOTS; slot++) {
            ItemStack stack = itemHandler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                // A copy is dropped and the slot is then emptied so the items are not duplicated.
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack.copy());
                itemHandler.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        if (crafting) {
            for (ItemStack ingredient : craftingIngredients) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), ingredient.copy());
            }
            clearCraft();
        }
        setChanged();
    }

    /**
     * Runs on the server only. Nothing can cancel a running batch: its ingredients are already
     * taken.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ArtisanWorkstationBlockEntity blockEntity) {
        if (level.isClientSide || !blockEntity.crafting) {
            return;
        }

        blockEntity.progress++;
        if (blockEntity.progress >= blockEntity.maxProgress) {
            blockEntity.finishCraft(level, pos);
            blockEntity.markUpdated();
            return;
        }

        // Clients are synced every 10 ticks and on completion, like the workbench.
        if (blockEntity.progress % 10 == 0) {
            blockEntity.markUpdated();
        }
    }

    /**
     * Each unit of the batch has a YIELD chance (2% a point) of one more result. What does not fit
     * into the output slot drops on top of the block.
     */
    private void finishCraft(Level level, BlockPos pos) {
        ItemStack output = craftingOutput.copy();
        int unitCount = craftingUnits > 0 ? output.getCount() / craftingUnits : 0;
        double extraChance = Math.min(1.0D, craftingYieldPoints * 0.02D);
        for (int unit = 0; unit < craftingUnits && extraChance > 0.0D; unit++) {
            if (level.random.nextDouble() < extraChance) {
                output.grow(unitCount);
            }
        }

        int produced = output.getCount();
        if (produced > 0) {
            ItemStack remainder = itemHandler.insertItem(SLOT_OUTPUT, output, false);
            // The experience is shared over the items that land in the slot, as only those are
            // taken through it.
            pendingExperience += craftingExperience;
            pendingExperienceItems += produced - remainder.getCount();
            if (!remainder.isEmpty()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY() + 1, pos.getZ(), remainder);
            }
            level.playSound(null, pos, SoundEvents.UI_STONECUTTER_TAKE_RESULT, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        clearCraft();
    }

    private void clearCraft() {
        crafting = false;
        progress = 0;
        craftingOutput = ItemStack.EMPTY;
        craftingUnits = 0;
        craftingExperience = 0;
        craftingYieldPoints = 0;
        craftingIngredients.clear();
    }

    /**
     * EFFICIENCY shortens the time for the profession of this workstation's category: a life
     * artisan 2% a point down to 70%, a smith at the smithing workstation 2.5% a point down to
     * 70%, as the stat screen tells. Rounded up, never below 1 tick.
     */
    private int getEffectiveCraftTimeTicks(Player player, ArtisanRecipeEntry recipe, int quantity) {
        int baseTicks = recipe.craftTimeTicks() * Math.max(1, quantity);
        int efficiency = getProfessionBonusPoints(player, ProfessionStatManager.ProfessionStat.EFFICIENCY);
        double perPoint = getWorkstationType() == ArtisanWorkstationType.SMITHING ? 0.025D : 0.02D;
        double multiplier = Math.max(0.70D, 1.0D - efficiency * perPoint);
        return Math.max(1, (int) Math.ceil(baseTicks * multiplier));
    }

    /**
     * The player's points in a stat, counted only when their profession's category is this
     * workstation's category. Same rule as FatigueManager's artisan reductions: life artisans at
     * the four life-artisan workstations, smiths at the smithing one.
     */
    private int getProfessionBonusPoints(Player player, ProfessionStatManager.ProfessionStat stat) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return 0;
        }
        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(serverPlayer).orElse(null);
        if (profession == null || !profession.categoryId().equals(getWorkstationType().getSkillCategoryId())) {
            return 0;
        }
        return ProfessionStatManager.getAllocatedPoints(serverPlayer, stat);
    }

    /**
     * How many more batches of this result the output slot takes. An empty slot takes a full
     * stack; a slot with another item takes none.
     */
    private int outputRoomInUnits(ItemStack result) {
        if (result.isEmpty()) {
            return 0;
        }
        ItemStack current = itemHandler.getStackInSlot(SLOT_OUTPUT);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, result)) {
            return 0;
        }
        int limit = Math.min(itemHandler.getSlotLimit(SLOT_OUTPUT), result.getMaxStackSize());
        return Math.max(0, limit - current.getCount()) / result.getCount();
    }

    /**
     * Scans the same slots the menu counts: every slot of the inventory, exact item and component
     * matches only.
     */
    private static int countInventoryItems(Inventory inventory, ItemStack target) {
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, target)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Takes from the lowest slots first and stops as soon as the count is removed.
     */
    private static void removeInventoryItems(Inventory inventory, ItemStack required) {
        int remaining = required.getCount();
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!ItemStack.isSameItemSameComponents(stack, required)) {
                continue;
            }
            int taken = Math.min(remaining, stack.getCount());
            inventory.removeItem(i, taken);
            remaining -= taken;
        }
        inventory.setChanged();
    }

    private static Component skillName(ArtisanRecipeEntry recipe) {
        String key = recipe.requiredSkillNameKey();
        return key == null || key.isBlank() ? Component.literal(recipe.requiredSkillId()) : Component.translatable(key);
    }

    private static void tell(Player player, Component message) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(message);
        }
    }

    /**
     * Marks the entity dirty and sends a block update so clients see the new selection and slot.
     */
    private void markUpdated() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * The client copy is loaded from this tag (chunk data and block updates): the menu asks it
     * whether the selected recipe needs a skill.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("blueprint.selected_recipe", selectedRecipeIndex);
        tag.putInt("blueprint.selected_quantity", selectedQuantity);
        tag.putInt("blueprint.progress", progress);
        tag.putInt("blueprint.max_progress", maxProgress);
        tag.putBoolean("blueprint.crafting", crafting);
        tag.putInt("blueprint.pending_experience", pendingExperience);
        tag.putInt("blueprint.pending_experience_items", pendingExperienceItems);
        if (crafting) {
            tag.put("blueprint.crafting_output", craftingOutput.saveOptional(registries));
            tag.putInt("blueprint.crafting_units", craftingUnits);
            tag.putInt("blueprint.crafting_experience", craftingExperience);
            tag.putInt("blueprint.crafting_yield", craftingYieldPoints);
            ListTag ingredients = new ListTag();
            for (ItemStack ingredient : craftingIngredients) {
                ingredients.add(ingredient.saveOptional(registries));
            }
            tag.put("blueprint.crafting_ingredients", ingredients);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loads into a temporary handler and copies into the existing final one, like the
        // workbench.
        ItemStackHandler loaded = new ItemStackHandler(TOTAL_SLOTS);
        loaded.deserializeNBT(registries, tag.getCompound("inventory"));
        for (int slot = 0; slot < TOTAL_SLOTS; slot++) {
            itemHandler.setStackInSlot(slot, slot < loaded.getSlots() ? loaded.getStackInSlot(slot).copy() : ItemStack.EMPTY);
        }
        selectedRecipeIndex = Math.max(0, tag.getInt("blueprint.selected_recipe"));
        selectedQuantity = Math.max(1, tag.getInt("blueprint.selected_quantity"));
        progress = tag.getInt("blueprint.progress");
        maxProgress = Math.max(1, tag.getInt("blueprint.max_progress"));
        crafting = tag.getBoolean("blueprint.crafting");
        pendingExperience = Math.max(0, tag.getInt("blueprint.pending_experience"));
        pendingExperienceItems = Math.max(0, tag.getInt("blueprint.pending_experience_items"));
        craftingIngredients.clear();
        if (crafting) {
            craftingOutput = ItemStack.parseOptional(registries, tag.getCompound("blueprint.crafting_output"));
            craftingUnits = tag.getInt("blueprint.crafting_units");
            craftingExperience = tag.getInt("blueprint.crafting_experience");
            craftingYieldPoints = tag.getInt("blueprint.crafting_yield");
            ListTag ingredients = tag.getList("blueprint.crafting_ingredients", Tag.TAG_COMPOUND);
            for (int i = 0; i < ingredients.size(); i++) {
                ItemStack ingredient = ItemStack.parseOptional(registries, ingredients.getCompound(i));
                if (!ingredient.isEmpty()) {
                    craftingIngredients.add(ingredient);
                }
            }
        } else {
            craftingOutput = ItemStack.EMPTY;
            craftingUnits = 0;
            craftingExperience = 0;
            craftingYieldPoints = 0;
        }
    }
}
