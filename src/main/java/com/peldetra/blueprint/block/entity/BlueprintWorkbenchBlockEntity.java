/*
 * Runs a timed, server-side crafting job. The blueprint in slot 0 picks a recipe through
 * BlueprintRecipeManager, ten material slots supply its requirements, and one result slot takes
 * the output. tryStartCraft checks skill, fatigue capacity, materials and result space, charges
 * fatigue, and sets the crafting flag. tick then advances progress toward maxProgress, cancels the
 * job if the inputs stop qualifying, and calls craftItem when the job ends. Each completed craft
 * adds to a pending experience pool, which onResultTaken pays out to a smithing player in
 * proportion to the items taken. All state is saved to NBT, and the same tag is sent to clients.
 */
package com.peldetra.blueprint.block.entity;

import com.peldetra.blueprint.compat.PuffishSkillsCompat;
import com.peldetra.blueprint.player.FatigueManager;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;
import com.peldetra.blueprint.recipe.BlueprintRecipeDefinition;
import com.peldetra.blueprint.recipe.BlueprintRecipeManager;
import com.peldetra.blueprint.registry.ModBlockEntities;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class BlueprintWorkbenchBlockEntity extends BlockEntity {

    /**
     * Fallback category for onResultTaken when no recipe is active or the recipe has no category.
     */
    private static final ResourceLocation DEFAULT_SMITHING_CATEGORY = ResourceLocation.fromNamespaceAndPath("blueprint", "smithing");
    /**
     * Slot layout: 0 holds the blueprint, 1 to 10 hold materials, 11 is the result, for 12 slots
     * in total.
     */
    public static final int SLOT_BLUEPRINT = 0;
    public static final int SLOT_MATERIAL_START = 1;
    public static final int MATERIAL_SLOT_COUNT = 10;
    public static final int SLOT_MATERIAL_END_EXCLUSIVE = SLOT_MATERIAL_START + MATERIAL_SLOT_COUNT;
    public static final int SLOT_RESULT = SLOT_MATERIAL_END_EXCLUSIVE;
    public static final int TOTAL_SLOTS = SLOT_RESULT + 1;
    /**
     * Codes stored in lastFailureReason by tryStartCraft.
     */
    public static final int FAILURE_NONE = 0;
    public static final int FAILURE_SKILL = 1;
    public static final int FAILURE_FATIGUE = 2;

    /**
     * Any slot change only marks the entity dirty for saving. Clients are refreshed only when
     * markUpdated sends a block update.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(TOTAL_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /**
     * Ticks elapsed in the current job. tryStartCraft replaces maxProgress with the player's
     * effective craft time, at least 1.
     */
    private int progress = 0;
    private int maxProgress = 200;
    private boolean crafting = false;
    private int lastFailureReason = FAILURE_NONE;
    /**
     * Set when a craft starts and cleared when it completes or is cancelled.
     */
    private UUID craftingPlayerUuid = null;
    /**
     * Experience and item counts added by each completed craft and drawn down by onResultTaken as
     * result items are removed.
     */
    private int pendingExperience = 0;
    private int pendingExperienceItems = 0;

    public BlueprintWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLUEPRINT_WORKBENCH.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    /**
     * Each non-empty slot is dropped as a copy and then emptied, so the items survive only as
     * world entities.
     */
    public void dropAllContents(Level level, BlockPos pos) {
        for (int slot = 0; slot < TOTAL_SLOTS; slot++) {
            ItemStack stack = itemHandler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack.copy());
                itemHandler.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        setChanged();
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

    public int getLastFailureReason() {
        return lastFailureReason;
    }

    /**
     * Built fresh from the recipe that the current blueprint slot selects; empty when the
     * blueprint matches no recipe.
     */
    public ItemStack getPreviewResultStack() {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        if (recipe == null) {
            return ItemStack.EMPTY;
        }

        return recipe.createResultStack();
    }

    public int getRequiredSmithingSkill() {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        return recipe == null ? 0 : recipe.requiredSmithingSkill();
    }

    public int getRequiredFatigue() {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        return recipe == null ? 0 : recipe.requiredFatigue();
    }

    public int getEffectiveRequiredFatigue(Player player) {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        return recipe == null ? 0 : FatigueManager.getEffectiveFatigueCost(player, recipe);
    }

    /**
     * Falls back to 1 rather than 0 when no recipe is active, so this never reports a zero-length
     * craft.
     */
    public int getEffectiveCraftTimeTicks(Player player) {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        return recipe == null ? 1 : FatigueManager.getEffectiveCraftTimeTicks(player, recipe);
    }

    /**
     * -1 means the level is unknown: no recipe, the recipe does not use the skills mod, the mod is
     * absent, the player is null, or the player has no level in that category.
     */
    public int getCurrentSmithingSkill(Player player) {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        if (recipe == null || !recipe.usesPuffishSkills() || !PuffishSkillsCompat.isModLoaded() || player == null) {
            return -1;
        }

        OptionalInt level = PuffishSkillsCompat.getCategoryLevel(player, recipe.puffishCategory());
        return level.orElse(-1);
    }

    public int getCurrentFatigue(Player player) {
        return FatigueManager.getCurrentFatigue(player);
    }

    public int getMaxFatigue(Player player) {
        return FatigueManager.getMaxFatigue(player);
    }

    /**
     * Passing a null player makes the skill check pass and charges no fatigue. The
     * fatigue-capacity result for null is left to FatigueManager.
     */
    public void tryStartCraft() {
        tryStartCraft(null);
    }

    /**
     * Checks run in a fixed order: recipe, skill, fatigue capacity, then materials and result
     * space. maxProgress is refreshed before any check, so a refused start still updates the
     * displayed craft time. Returns true only when a job begins.
     */
    public boolean tryStartCraft(Player player) {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        if (recipe == null) {
            this.lastFailureReason = FAILURE_NONE;
            return false;
        }

        // The floor of 1 guarantees tick's progress >= maxProgress test needs at least one tick.
        this.maxProgress = Math.max(getEffectiveCraftTimeTicks(player), 1);
        if (!hasRequiredSmithingSkill(player)) {
            this.lastFailureReason = FAILURE_SKILL;
            setChanged();
            return false;
        }

        if (!hasRequiredFatigueCapacity(player)) {
            this.lastFailureReason = FAILURE_FATIGUE;
            setChanged();
            return false;
        }

        this.lastFailureReason = FAILURE_NONE;
        // The failure reason is already cleared here, so missing materials or a full result slot
        // report FAILURE_NONE with a false return.
        if (hasRequiredMaterials() && canOutputResult()) {
            this.crafting = true;
            this.craftingPlayerUuid = player != null ? player.getUUID() : null;
            // Fatigue is charged up front. A job that tick later cancels does not refund it.
            int fatigueCost = getEffectiveRequiredFatigue(player);
            if (fatigueCost > 0 && player != null) {
                FatigueManager.addFatigue(player, fatigueCost);
            }
            setChanged();
            return true;
        }

        setChanged();
        return false;
    }

    public boolean hasValidBlueprint() {
        return getActiveRecipe() != null;
    }

    public static boolean isMaterialSlot(int slot) {
        return slot >= SLOT_MATERIAL_START && slot < SLOT_MATERIAL_END_EXCLUSIVE;
    }

    /**
     * Lenient by design: the check passes whenever the skill level cannot be determined, and fails
     * only on a known level below the requirement, or when no recipe is active.
     */
    public boolean hasRequiredSmithingSkill(Player player) {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        if (recipe == null) {
            return false;
        }

        if (!recipe.usesPuffishSkills()) {
            return true;
        }

        if (!PuffishSkillsCompat.isModLoaded()) {
            return true;
        }

        if (player == null) {
            return true;
        }

        OptionalInt level = PuffishSkillsCompat.getCategoryLevel(player, recipe.puffishCategory());
        if (level.isEmpty()) {
            return true;
        }

        // Example: a category level of 4 against a requirement of 5 returns false, and 5 or more
        // returns true.
        return level.getAsInt() >= recipe.requiredSmithingSkill();
    }

    public boolean hasRequiredFatigueCapacity(Player player) {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        if (recipe == null) {
            return false;
        }

        return FatigueManager.canAffordFatigueCost(player, getEffectiveRequiredFatigue(player));
    }

    /**
     * Looked up from the blueprint slot on every call with no caching, so swapping the blueprint
     * changes every query at once.
     */
    private BlueprintRecipeDefinition getActiveRecipe() {
        ItemStack blueprintStack = itemHandler.getStackInSlot(SLOT_BLUEPRINT);
        return BlueprintRecipeManager.getRecipeForBlueprint(blueprintStack).orElse(null);
    }

    private ItemStack[] getRequirements() {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        return recipe == null ? new ItemStack[0] : recipe.createRequirementStacks();
    }

    /**
     * Maps material slot n to requirement n-1, so slot 3 shows requirements[2]. This mapping is
     * display-only; counting and consumption search every material slot.
     */
    public ItemStack getRequiredMaterialForSlot(int slot) {
        if (!isMaterialSlot(slot)) {
            return ItemStack.EMPTY;
        }

        int materialIndex = slot - SLOT_MATERIAL_START;
        ItemStack[] requirements = getRequirements();
        if (materialIndex >= 0 && materialIndex < requirements.length) {
            return requirements[materialIndex];
        }

        return ItemStack.EMPTY;
    }

    public ItemStack[] getRequiredMaterials() {
        return getRequirements();
    }

    public int getRequiredCountForSlot(int slot) {
        return getRequiredMaterialForSlot(slot).getCount();
    }

    public int getCurrentCountForSlot(int slot) {
        ItemStack required = getRequiredMaterialForSlot(slot);
        if (required.isEmpty()) {
            return 0;
        }

        return getCurrentCountForRequirement(required);
    }

    /**
     * Capped at the required amount. Example: 7 matching items spread across slots against a
     * requirement of 4 gives 4.
     */
    public int getCurrentCountForRequirement(ItemStack required) {
        if (required.isEmpty()) {
            return 0;
        }

        return Math.min(countMatchingMaterials(required), required.getCount());
    }

    /**
     * Sums every material slot whose stack has the same item and components as the requirement,
     * regardless of which slot it sits in.
     */
    private int countMatchingMaterials(ItemStack required) {
        int total = 0;
        for (int slot = SLOT_MATERIAL_START; slot < SLOT_MATERIAL_END_EXCLUSIVE; slot++) {
            ItemStack stack = itemHandler.getStackInSlot(slot);
            if (ItemStack.isSameItemSameComponents(required, stack)) {
                total += stack.getCount();
            }
        }

        return total;
    }

    /**
     * Empty requirement entries are skipped. A blueprint whose requirements are all empty
     * therefore counts as satisfied.
     */
    public boolean hasRequiredMaterials() {
        if (!hasValidBlueprint()) {
            return false;
        }

        for (ItemStack required : getRequirements()) {
            if (required.isEmpty()) {
                continue;
            }
            if (countMatchingMaterials(required) < required.getCount()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The output fits if the result slot is empty, or holds the same item and components and the
     * combined count stays within the smaller max stack size. Example: 60 held plus 8 output
     * against a limit of 64 gives 68, which is refused.
     */
    public boolean canOutputResult() {
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        if (recipe == null) {
            return false;
        }

        ItemStack output = recipe.createResultStack();
        if (output.isEmpty()) {
            return false;
        }

        ItemStack resultSlot = itemHandler.getStackInSlot(SLOT_RESULT);
        if (resultSlot.isEmpty()) {
            return true;
        }

        if (!ItemStack.isSameItemSameComponents(resultSlot, output)) {
            return false;
        }

        int stackLimit = Math.min(resultSlot.getMaxStackSize(), output.getMaxStackSize());
        return resultSlot.getCount() + output.getCount() <= stackLimit;
    }

    /**
     * Takes from the lowest-numbered matching slots first until the required count is used.
     * hasRequiredMaterials, checked beforehand, ensures enough is present.
     */
    private void consumeMaterial(ItemStack required) {
        int remaining = required.getCount();
        for (int slot = SLOT_MATERIAL_START; slot < SLOT_MATERIAL_END_EXCLUSIVE && remaining > 0; slot++) {
            ItemStack stack = itemHandler.getStackInSlot(slot);
            if (!ItemStack.isSameItemSameComponents(required, stack)) {
                continue;
            }

            int toExtract = Math.min(remaining, stack.getCount());
            itemHandler.extractItem(slot, toExtract, false);
            remaining -= toExtract;
        }
    }

    /**
     * Every guard is re-checked, and the method returns silently if any fails. tick has already
     * cleared crafting by then, so the job simply ends without output.
     */
    private void craftItem() {
        if (!hasValidBlueprint() || !hasRequiredMaterials() || !canOutputResult()) {
            return;
        }

        BlueprintRecipeDefinition recipe = getActiveRecipe();
        if (recipe == null) {
            return;
        }

        ItemStack[] requirements = recipe.createRequirementStacks();
        ItemStack output = recipe.createResultStack();
        if (output.isEmpty()) {
            return;
        }

        // Each craft uses up one blueprint item.
        itemHandler.extractItem(SLOT_BLUEPRINT, 1, false);
        for (ItemStack required : requirements) {
            if (required.isEmpty()) {
                continue;
            }
            consumeMaterial(required);
        }

        ItemStack result = itemHandler.getStackInSlot(SLOT_RESULT);
        if (result.isEmpty()) {
            // An empty result slot receives a copy of the output. Otherwise the existing stack
            // grows in place, which canOutputResult showed will fit. That in-place growth does not
            // fire onContentsChanged; tick's markUpdated after craftItem covers the save.
            itemHandler.setStackInSlot(SLOT_RESULT, output.copy());
        } else {
            result.grow(output.getCount());
        }

        // Experience is 35% of the recipe's base fatigue, not the player's effective cost, rounded
        // with a floor of 1. Example: 20 gives 7, and 0 gives 1.
        this.pendingExperience += Math.max(1, (int) Math.round(Math.max(0, recipe.requiredFatigue()) * 0.35));
        this.pendingExperienceItems += Math.max(1, output.getCount());

        // A null player argument plays the sound for everyone nearby.
        if (level != null && !level.isClientSide) {
            level.playSound(null, this.worldPosition, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.9F, 1.0F);
        }

        this.craftingPlayerUuid = null;
    }

    /**
     * Pays out only to server-side players whose chosen profession is SMITHING. Other players take
     * items without draining the pool.
     */
    public void onResultTaken(Player player, ItemStack takenStack) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (takenStack.isEmpty() || pendingExperience <= 0 || pendingExperienceItems <= 0) {
            return;
        }

        if (ProfessionManager.getChosenProfession(serverPlayer).orElse(null) != ProfessionManager.Profession.SMITHING) {
            return;
        }

        // Credit is capped at the items still owed experience, so taking more than was crafted
        // earns nothing extra.
        int takenCount = Math.min(takenStack.getCount(), pendingExperienceItems);
        if (takenCount <= 0) {
            return;
        }

        // The recipe comes from the blueprint slot as it is now. If the craft used the last
        // blueprint, recipe is null here, the default category is used, and null is passed to the
        // multiplier.
        BlueprintRecipeDefinition recipe = getActiveRecipe();
        ResourceLocation categoryId = recipe != null && recipe.puffishCategory() != null
                ? recipe.puffishCategory()
                : DEFAULT_SMITHING_CATEGORY;

        // Example: a pool of 14 over 2 items with 1 taken gives 7. A 1.5 multiplier makes that
        // 10.5, rounded to 11. Focus of 10 makes it 12.1, rounded to 12. The pool then becomes 2
        // experience over 1 item. The division happens before the multipliers, and every stage
        // keeps a floor of 1.
        int awarded = Math.max(1, pendingExperience * takenCount / pendingExperienceItems);
        awarded = Math.max(1, (int) Math.round(awarded * FatigueManager.getSmithingExperienceMultiplier(serverPlayer, recipe)));
        int focus = ProfessionStatManager.getAllocatedPoints(serverPlayer, ProfessionStatManager.ProfessionStat.FOCUS);
        if (focus > 0) {
            awarded = Math.max(1, (int) Math.round(awarded * (1.0 + focus * 0.01)));
        }
        PuffishSkillsCompat.addCategoryExperience(serverPlayer, categoryId, awarded);
        // The multiplied amount is deducted and clamped at zero, so bonuses drain the pool faster
        // and later takes may receive only the floor of 1.
        pendingExperience = Math.max(0, pendingExperience - awarded);
        pendingExperienceItems = Math.max(0, pendingExperienceItems - takenCount);
    }

    /**
     * Three electric sparks land within 0.25 blocks of the centre, just above the top face, plus
     * one smoke puff slightly higher.
     */
    private static void emitCraftingEffects(ServerLevel level, BlockPos pos, RandomSource random) {
        double centerX = pos.getX() + 0.5D;
        double centerY = pos.getY() + 1.05D;
        double centerZ = pos.getZ() + 0.5D;

        for (int i = 0; i < 3; i++) {
            double offsetX = (random.nextDouble() - 0.5D) * 0.5D;
            double offsetZ = (random.nextDouble() - 0.5D) * 0.5D;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    centerX + offsetX,
                    centerY,
                    centerZ + offsetZ,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.01D);
        }

        level.sendParticles(ParticleTypes.SMOKE, centerX, centerY + 0.05D, centerZ, 1, 0.08D, 0.02D, 0.08D, 0.005D);
    }

    /**
     * Runs only on the server and only while a job is active. Every tick adds one to progress.
     * Sparks appear every 8 ticks, a hit sound every 20, and clients are updated every 10 and on
     * completion.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, BlueprintWorkbenchBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }

        if (!blockEntity.crafting) {
            return;
        }

        // Cancellation resets progress and clears the job. Fatigue already charged is kept.
        if (!blockEntity.hasValidBlueprint() || !blockEntity.hasRequiredMaterials() || !blockEntity.canOutputResult()) {
            blockEntity.crafting = false;
            blockEntity.progress = 0;
            blockEntity.craftingPlayerUuid = null;
            markUpdated(level, pos, state, blockEntity);
            return;
        }

        blockEntity.progress++;

        if (level instanceof ServerLevel serverLevel) {
            if (blockEntity.progress % 8 == 0) {
                emitCraftingEffects(serverLevel, pos, level.random);
            }

            if (blockEntity.progress % 20 == 0) {
                level.playSound(null, pos, SoundEvents.ANVIL_HIT, SoundSource.BLOCKS, 0.5F, 1.05F + (level.random.nextFloat() * 0.1F - 0.05F));
            }
        }

        if (blockEntity.progress >= blockEntity.maxProgress) {
            // Progress and crafting are cleared before craftItem, so the job ends even when
            // craftItem's guards refuse the output.
            blockEntity.progress = 0;
            blockEntity.crafting = false;
            blockEntity.craftItem();
            markUpdated(level, pos, state, blockEntity);
            return;
        }

        // Client syncs are throttled to every tenth tick, so the client's progress value advances
        // in steps of 10.
        if (blockEntity.progress % 10 == 0) {
            markUpdated(level, pos, state, blockEntity);
        }
    }

    /**
     * setChanged marks the entity for saving, and sendBlockUpdated makes clients receive
     * getUpdatePacket.
     */
    private static void markUpdated(Level level, BlockPos pos, BlockState state, BlueprintWorkbenchBlockEntity blockEntity) {
        blockEntity.setChanged();
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
    }

    /**
     * The client copy is loaded from this tag (chunk data and block updates), so it follows the
     * progress and slots.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, so clients receive the full saved state.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("blueprint.progress", progress);
        tag.putInt("blueprint.max_progress", maxProgress);
        tag.putBoolean("blueprint.crafting", crafting);
        tag.putInt("blueprint.last_failure", lastFailureReason);
        tag.putInt("blueprint.pending_experience", pendingExperience);
        tag.putInt("blueprint.pending_experience_items", pendingExperienceItems);
        // The UUID is written only when present, and loading treats a missing key as null.
        if (craftingPlayerUuid != null) {
            tag.putUUID("blueprint.crafting_player", craftingPlayerUuid);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The inventory is read into a temporary handler and copied across, so the field keeps its
        // onContentsChanged override. The getSlots check covers a saved inventory with fewer
        // slots: missing slots are emptied, and saved slots beyond TOTAL_SLOTS are ignored.
        ItemStackHandler loaded = new ItemStackHandler(TOTAL_SLOTS);
        loaded.deserializeNBT(registries, tag.getCompound("inventory"));
        for (int slot = 0; slot < TOTAL_SLOTS; slot++) {
            if (slot < loaded.getSlots()) {
                itemHandler.setStackInSlot(slot, loaded.getStackInSlot(slot).copy());
            } else {
                itemHandler.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        progress = tag.getInt("blueprint.progress");
        maxProgress = tag.getInt("blueprint.max_progress");
        crafting = tag.getBoolean("blueprint.crafting");
        lastFailureReason = tag.getInt("blueprint.last_failure");
        // Pending values are clamped to non-negative, matching the guards in onResultTaken.
        pendingExperience = Math.max(0, tag.getInt("blueprint.pending_experience"));
        pendingExperienceItems = Math.max(0, tag.getInt("blueprint.pending_experience_items"));
        craftingPlayerUuid = tag.hasUUID("blueprint.crafting_player") ? tag.getUUID("blueprint.crafting_player") : null;
    }
}
