/*
 * Changes what a player loses on death while the keepInventory game rule is off. On
 * LivingDeathEvent, each non-empty damageable stack in the main inventory, armor and offhand is
 * taken out of its slot and charged a durability penalty. It is then either recorded with its slot
 * in the player's persistent data or counted as destroyed, and chat messages report both counts.
 * On LivingDropsEvent, the remaining dropped stacks are thinned unit by unit at random. On a death
 * clone, the recorded gear is put back into matching slots of the new player and the record is
 * deleted.
 */
package com.peldetra.blueprint.combat;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Applies Blueprint's death rules:
 * <ul>
 *     <li>Damageable equipment is kept with a 30% durability penalty instead of dropping, or destroyed if the penalty would break it.</li>
 *     <li>Each dropped item has an independent 50% chance to survive; the rest are lost.</li>
 * </ul>
 */
public final class DeathPenaltyHandler {
    /**
     * Per-unit probability, compared against nextFloat, that one item of a dropped stack is kept.
     */
    private static final float ITEM_SURVIVAL_CHANCE = 0.50F;
    private static final float EQUIPMENT_DURABILITY_PENALTY_RATIO = 0.30F;
    /**
     * Persistent-data key under which the death handler stores the retained gear list for the
     * clone handler to read; each entry is a compound with slot type, slot index and the saved
     * item.
     */
    private static final String RETAINED_ITEMS_TAG = "blueprint_retained_death_items";
    private static final String SLOT_TYPE_TAG = "slot_type";
    private static final String SLOT_INDEX_TAG = "slot_index";
    private static final String ITEM_TAG = "item";
    private static final String SLOT_TYPE_INVENTORY = "inventory";
    private static final String SLOT_TYPE_ARMOR = "armor";
    private static final String SLOT_TYPE_OFFHAND = "offhand";

    private DeathPenaltyHandler() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // With keepInventory on, this handler and onLivingDrops both return here, so no gear is
        // taken and no drops are thinned.
        if (player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }

        ListTag retainedItems = new ListTag();
        PenaltyStats stats = new PenaltyStats();

        retainInventoryGear(player, retainedItems, stats);
        retainArmorGear(player, retainedItems, stats);
        retainOffhandGear(player, retainedItems, stats);

        // The key is only written when some gear survived the penalty, so onPlayerClone finds no
        // list after a death that retained nothing.
        if (!retainedItems.isEmpty()) {
            player.getPersistentData().put(RETAINED_ITEMS_TAG, retainedItems);
        }

        sendPenaltyMessages(player, stats);
    }

    /**
     * Only a clone caused by death between two server players restores gear; any other clone
     * leaves the stored list untouched.
     */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()
                || !(event.getEntity() instanceof ServerPlayer clonedPlayer)
                || !(event.getOriginal() instanceof ServerPlayer originalPlayer)) {
            return;
        }

        CompoundTag originalData = originalPlayer.getPersistentData();
        if (!originalData.contains(RETAINED_ITEMS_TAG, Tag.TAG_LIST)) {
            return;
        }

        ListTag retainedItems = originalData.getList(RETAINED_ITEMS_TAG, Tag.TAG_COMPOUND);
        restoreRetainedItems(clonedPlayer, retainedItems);
        // The key is removed from both players so the same gear cannot be restored a second time
        // by a later clone.
        originalData.remove(RETAINED_ITEMS_TAG);
        clonedPlayer.getPersistentData().remove(RETAINED_ITEMS_TAG);
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }

        // removeIf discards each drop entity whose stack has no survivors; entities that stay have
        // already had their count reduced in place.
        event.getDrops().removeIf(drop -> !applyPerItemSurvival(drop, player));
    }

    /**
     * Clearing each retained slot takes the gear out of the inventory, so it is not among the
     * drops that onLivingDrops thins and never faces the survival roll.
     */
    private static void retainInventoryGear(ServerPlayer player, ListTag retainedItems, PenaltyStats stats) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.items.size(); slot++) {
            ItemStack stack = inventory.items.get(slot);
            if (!shouldRetain(stack)) {
                continue;
            }

            // The penalty works on a copy while the slot is emptied either way, so gear the
            // penalty breaks is gone rather than dropped.
            ItemStack retained = applyEquipmentPenalty(stack.copy());
            inventory.items.set(slot, ItemStack.EMPTY);
            if (!retained.isEmpty()) {
                stats.damagedItems++;
                retainedItems.add(createRetainedEntry(SLOT_TYPE_INVENTORY, slot, retained, player.registryAccess()));
            } else {
                stats.destroyedItems++;
            }
        }
    }

    private static void retainArmorGear(ServerPlayer player, ListTag retainedItems, PenaltyStats stats) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.armor.size(); slot++) {
            ItemStack stack = inventory.armor.get(slot);
            if (!shouldRetain(stack)) {
                continue;
            }

            ItemStack retained = applyEquipmentPenalty(stack.copy());
            inventory.armor.set(slot, ItemStack.EMPTY);
            if (!retained.isEmpty()) {
                stats.damagedItems++;
                retainedItems.add(createRetainedEntry(SLOT_TYPE_ARMOR, slot, retained, player.registryAccess()));
            } else {
                stats.destroyedItems++;
            }
        }
    }

    private static void retainOffhandGear(ServerPlayer player, ListTag retainedItems, PenaltyStats stats) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.offhand.size(); slot++) {
            ItemStack stack = inventory.offhand.get(slot);
            if (!shouldRetain(stack)) {
                continue;
            }

            ItemStack retained = applyEquipmentPenalty(stack.copy());
            inventory.offhand.set(slot, ItemStack.EMPTY);
            if (!retained.isEmpty()) {
                stats.damagedItems++;
                retainedItems.add(createRetainedEntry(SLOT_TYPE_OFFHAND, slot, retained, player.registryAccess()));
            } else {
                stats.destroyedItems++;
            }
        }
    }

    private static boolean shouldRetain(ItemStack stack) {
        return !stack.isEmpty() && stack.isDamageableItem();
    }

    /**
     * The penalty is 30% of maximum durability, rounded and at least 1, and the item is destroyed
     * when the durability left is no more than that. Example: max 250 gives a penalty of 75; at
     * damage 100 the 150 left exceeds 75, so damage becomes 175; at damage 175 only 75 is left and
     * EMPTY is returned.
     */
    private static ItemStack applyEquipmentPenalty(ItemStack stack) {
        int maxDurability = stack.getMaxDamage();
        // The floor of 1 covers tiny durability pools: max 1 rounds 0.3 down to 0, the floor lifts
        // it to 1, and such an item is then always destroyed.
        int penaltyAmount = Math.max(1, Math.round(maxDurability * EQUIPMENT_DURABILITY_PENALTY_RATIO));
        int remainingDurability = maxDurability - stack.getDamageValue();
        if (remainingDurability <= penaltyAmount) {
            return ItemStack.EMPTY;
        }

        stack.setDamageValue(Math.min(maxDurability, stack.getDamageValue() + penaltyAmount));
        return stack;
    }

    /**
     * saveOptional encodes the stack with the player's registry access, which parseOptional in
     * restoreRetainedItems uses to decode it.
     */
    private static CompoundTag createRetainedEntry(String slotType, int slotIndex, ItemStack stack, HolderLookup.Provider registries) {
        CompoundTag entry = new CompoundTag();
        entry.putString(SLOT_TYPE_TAG, slotType);
        entry.putInt(SLOT_INDEX_TAG, slotIndex);
        entry.put(ITEM_TAG, stack.saveOptional(registries));
        return entry;
    }

    /**
     * Entries whose item decodes as empty are skipped; the rest go back to their recorded slot, or
     * to addItem when that slot is taken, out of range or of an unknown type.
     */
    private static void restoreRetainedItems(ServerPlayer player, ListTag retainedItems) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < retainedItems.size(); i++) {
            CompoundTag entry = retainedItems.getCompound(i);
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), entry.getCompound(ITEM_TAG));
            if (stack.isEmpty()) {
                continue;
            }

            String slotType = entry.getString(SLOT_TYPE_TAG);
            int slotIndex = entry.getInt(SLOT_INDEX_TAG);
            if (!placeRetainedItem(inventory, slotType, slotIndex, stack)) {
                player.addItem(stack);
            }
        }
    }

    private static boolean placeRetainedItem(Inventory inventory, String slotType, int slotIndex, ItemStack stack) {
        return switch (slotType) {
            case SLOT_TYPE_INVENTORY -> placeIntoList(inventory.items, slotIndex, stack);
            case SLOT_TYPE_ARMOR -> placeIntoList(inventory.armor, slotIndex, stack);
            case SLOT_TYPE_OFFHAND -> placeIntoList(inventory.offhand, slotIndex, stack);
            default -> false;
        };
    }

    /**
     * Placement only succeeds into an existing, currently empty slot, so nothing already in the
     * new player's inventory is overwritten.
     */
    private static boolean placeIntoList(List<ItemStack> stacks, int slotIndex, ItemStack stack) {
        if (slotIndex < 0 || slotIndex >= stacks.size()) {
            return false;
        }

        if (!stacks.get(slotIndex).isEmpty()) {
            return false;
        }

        stacks.set(slotIndex, stack);
        return true;
    }

    /**
     * Rolls once per unit of the stack, so survivors vary: a stack of 16 keeps 8 on average and
     * may keep anywhere from 0 to 16. The drop entity's own stack is shrunk to the survivor count.
     */
    private static boolean applyPerItemSurvival(ItemEntity drop, ServerPlayer player) {
        ItemStack stack = drop.getItem();
        int survivors = 0;

        for (int i = 0; i < stack.getCount(); i++) {
            if (player.getRandom().nextFloat() < ITEM_SURVIVAL_CHANCE) {
                survivors++;
            }
        }

        // Zero survivors returns false, which makes onLivingDrops remove the entity rather than
        // leave an empty stack.
        if (survivors <= 0) {
            return false;
        }

        stack.setCount(survivors);
        return true;
    }

    private static void sendPenaltyMessages(ServerPlayer player, PenaltyStats stats) {
        if (stats.damagedItems > 0) {
            player.sendSystemMessage(Component.literal(
                    "사망하여 장비의 내구도가 감소되었습니다. ("
                            + stats.damagedItems
                            + "개)"
            ));
        }

        if (stats.destroyedItems > 0) {
            player.sendSystemMessage(Component.literal(
                    "소지하고 있던 장비가 파괴되었습니다. ("
                            + stats.destroyedItems
                            + "개)"
            ));
        }
    }

    /**
     * Tallies shared by the three retain methods for one death: damagedItems counts gear kept
     * after the penalty, and destroyedItems counts gear the penalty broke.
     */
    private static final class PenaltyStats {
        private int damagedItems;
        private int destroyedItems;
    }
}
