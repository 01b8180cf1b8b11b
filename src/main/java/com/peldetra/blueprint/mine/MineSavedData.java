/*
 * Stores mine entrances and mine slots as world data, keeping one instance per server. Entrances
 * are keyed by profile id and slots by slot id. load rebuilds both maps from NBT lists, and save
 * writes them back sorted by key. The mutators call setDirty so the storage writes changes out.
 * getEntrances and getSlots hand back the live maps, and edits made through them are not marked
 * dirty by this class. Both records are immutable; a slot change is made with a with* copy stored
 * back through putSlot.
 */
package com.peldetra.blueprint.mine;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class MineSavedData extends SavedData {
    private static final String ENTRANCES_TAG = "entrances";
    private static final String SLOTS_TAG = "slots";
    private static final String SLOT_ID_TAG = "slot_id";
    private static final String OWNER_TAG = "owner";
    private static final String PROFILE_ID_TAG = "profile_id";
    private static final String TIER_TAG = "tier";
    private static final String LAST_RESET_TAG = "last_reset_tick";
    private static final String RESET_COUNT_TAG = "reset_count";
    private static final String PENDING_RESET_TAG = "pending_reset";
    private static final String DIMENSION_TAG = "dimension";
    private static final String MIN_TAG = "min";
    private static final String MAX_TAG = "max";

    private final Map<String, EntranceRegion> entrances = new LinkedHashMap<>();
    private final Map<Integer, MineSlot> slots = new LinkedHashMap<>();

    /**
     * Always resolves through the overworld's data storage, so callers in any dimension share one
     * instance. computeIfAbsent builds an empty instance when nothing is saved and otherwise calls
     * load.
     */
    public static MineSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MineSavedData::new, MineSavedData::load),
                MineConstants.DATA_NAME
        );
    }

    public static MineSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MineSavedData data = new MineSavedData();

        // If the same profile id appears twice, the later one wins.
        ListTag entranceList = tag.getList(ENTRANCES_TAG, Tag.TAG_COMPOUND);
        // Entries that are not compound tags are skipped.
        for (Tag entry : entranceList) {
            if (entry instanceof CompoundTag entranceTag) {
                EntranceRegion region = EntranceRegion.fromTag(entranceTag);
                data.entrances.put(region.profileId(), region);
            }
        }

        // Slots follow the same rule as entrances: a repeated slot id keeps the later entry.
        ListTag slotList = tag.getList(SLOTS_TAG, Tag.TAG_COMPOUND);
        for (Tag entry : slotList) {
            if (entry instanceof CompoundTag slotTag) {
                MineSlot slot = MineSlot.fromTag(slotTag);
                data.slots.put(slot.slotId(), slot);
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Sorting by key gives the same output order no matter how entries were inserted. After a
        // reload, the map's insertion order is therefore this sorted order.
        ListTag entranceList = new ListTag();
        entrances.values().stream()
                .sorted(Comparator.comparing(EntranceRegion::profileId))
                .map(EntranceRegion::toTag)
                .forEach(entranceList::add);
        tag.put(ENTRANCES_TAG, entranceList);

        ListTag slotList = new ListTag();
        slots.values().stream()
                .sorted(Comparator.comparingInt(MineSlot::slotId))
                .map(MineSlot::toTag)
                .forEach(slotList::add);
        tag.put(SLOTS_TAG, slotList);
        return tag;
    }

    public Optional<EntranceRegion> getEntrance(String profileId) {
        return Optional.ofNullable(entrances.get(profileId));
    }

    public Map<String, EntranceRegion> getEntrances() {
        return entrances;
    }

    /**
     * Returns the first match in map iteration order, so where regions overlap the
     * earliest-inserted profile wins. Re-putting an existing key in a LinkedHashMap keeps its
     * original position.
     */
    public Optional<EntranceRegion> findEntrance(ResourceKey<Level> dimension, BlockPos pos) {
        return entrances.values().stream()
                .filter(region -> region.contains(dimension, pos))
                .findFirst();
    }

    /**
     * Replaces any entrance already stored under the same profile id. The two corners may be given
     * in any order because of normalises them.
     */
    public void setEntrance(String profileId, MineTier tier, ResourceKey<Level> dimension, BlockPos first, BlockPos second) {
        entrances.put(profileId, EntranceRegion.of(profileId, tier, dimension, first, second));
        setDirty();
    }

    /**
     * Marks the data dirty even when no entrance was stored under that id.
     */
    public void clearEntrance(String profileId) {
        entrances.remove(profileId);
        setDirty();
    }

    @Nullable
    public MineSlot getSlot(int slotId) {
        return slots.get(slotId);
    }

    /**
     * An existing slot is returned unchanged, even if its profile differs from the one passed. A
     * new slot starts with no owner, reset tick 0, reset count 0 and no pending reset.
     */
    public MineSlot getOrCreateSlot(int slotId, String profileId) {
        MineSlot slot = slots.get(slotId);
        if (slot != null) {
            return slot;
        }
        slot = new MineSlot(slotId, profileId, null, 0L, 0, false);
        slots.put(slotId, slot);
        setDirty();
        return slot;
    }

    /**
     * Slots with a null owner never match, because ownerUuid.equals(null) is false. Both arguments
     * must be non-null, since equals is called on them.
     */
    public Optional<MineSlot> findSlotByOwner(UUID ownerUuid, String profileId) {
        return slots.values().stream()
                .filter(slot -> ownerUuid.equals(slot.ownerUuid()) && profileId.equals(slot.profileId()))
                .findFirst();
    }

    /**
     * Returns the lowest non-negative id with no slot, filling gaps: with slots {0, 1, 3} it
     * returns 2. The id is not reserved until a slot is stored under it.
     */
    public int getNextUnusedSlotId() {
        int slotId = 0;
        while (slots.containsKey(slotId)) {
            slotId++;
        }
        return slotId;
    }

    public Map<Integer, MineSlot> getSlots() {
        return slots;
    }

    /**
     * Overwrites any slot with the same id.
     */
    public void putSlot(MineSlot slot) {
        slots.put(slot.slotId(), slot);
        setDirty();
    }

    public record EntranceRegion(String profileId, MineTier tier, ResourceKey<Level> dimension, BlockPos min, BlockPos max) {
        /**
         * Turns any two opposite corners into min and max. For example, (10, 5, -3) and (2, 8, 4)
         * become min (2, 5, -3) and max (10, 8, 4).
         */
        public static EntranceRegion of(String profileId, MineTier tier, ResourceKey<Level> dimension, BlockPos first, BlockPos second) {
            return new EntranceRegion(
                    profileId,
                    tier,
                    dimension,
                    new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ())),
                    new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()))
            );
        }

        /**
         * The dimension must match and all three bounds are inclusive, so a one-block region still
         * contains its own position.
         */
        public boolean contains(ResourceKey<Level> currentDimension, BlockPos pos) {
            return dimension.equals(currentDimension)
                    && pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }

        /**
         * Integer division truncates toward zero: min (2, 5, -3) and max (10, 8, 4) give (6, 6,
         * 0), and a sum of -7 gives -3.
         */
        public BlockPos center() {
            return new BlockPos(
                    (min.getX() + max.getX()) / 2,
                    (min.getY() + max.getY()) / 2,
                    (min.getZ() + max.getZ()) / 2
            );
        }

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putString(PROFILE_ID_TAG, profileId);
            tag.putString(TIER_TAG, tier.id());
            // The dimension is stored as its location string, and each corner is packed into one
            // long with asLong; fromTag reverses both.
            tag.putString(DIMENSION_TAG, dimension.location().toString());
            tag.putLong(MIN_TAG, min.asLong());
            tag.putLong(MAX_TAG, max.asLong());
            return tag;
        }

        public static EntranceRegion fromTag(CompoundTag tag) {
            ResourceLocation location = ResourceLocation.parse(tag.getString(DIMENSION_TAG));
            String profileId = tag.getString(PROFILE_ID_TAG);
            // An unknown or missing tier id falls back to SAFE_BEGINNER instead of failing the
            // load.
            MineTier tier = MineTier.byId(tag.getString(TIER_TAG)).orElse(MineTier.SAFE_BEGINNER);
            return new EntranceRegion(
                    profileId,
                    tier,
                    ResourceKey.create(Registries.DIMENSION, location),
                    BlockPos.of(tag.getLong(MIN_TAG)),
                    BlockPos.of(tag.getLong(MAX_TAG))
            );
        }
    }

    public record MineSlot(int slotId, String profileId, @Nullable UUID ownerUuid, long lastResetTick, int resetCount, boolean pendingReset) {
        /**
         * Each with* method returns a new record and leaves the stored one unchanged until it is
         * passed to putSlot.
         */
        public MineSlot withOwner(@Nullable UUID owner) {
            return new MineSlot(slotId, profileId, owner, lastResetTick, resetCount, pendingReset);
        }

        public MineSlot withReset(long gameTime) {
            // A reset records the game time, increments the reset count and always clears the
            // pending flag.
            return new MineSlot(slotId, profileId, ownerUuid, gameTime, resetCount + 1, false);
        }

        public MineSlot withPendingReset(boolean pending) {
            return new MineSlot(slotId, profileId, ownerUuid, lastResetTick, resetCount, pending);
        }

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putInt(SLOT_ID_TAG, slotId);
            tag.putString(PROFILE_ID_TAG, profileId);
            // The owner key is left out for an unowned slot, and fromTag then reads it back as
            // null.
            if (ownerUuid != null) {
                tag.put(OWNER_TAG, UUIDUtil.CODEC.encodeStart(NbtOps.INSTANCE, ownerUuid).getOrThrow());
            }
            tag.putLong(LAST_RESET_TAG, lastResetTick);
            tag.putInt(RESET_COUNT_TAG, resetCount);
            tag.putBoolean(PENDING_RESET_TAG, pendingReset);
            return tag;
        }

        public static MineSlot fromTag(CompoundTag tag) {
            UUID owner = null;
            if (tag.contains(OWNER_TAG)) {
                // An owner value that fails to parse becomes null, so the slot loads as unowned.
                owner = UUIDUtil.CODEC.parse(NbtOps.INSTANCE, tag.get(OWNER_TAG)).result().orElse(null);
            }
            // Missing keys read as CompoundTag defaults: 0 for numbers, an empty string for the
            // profile and false for the pending flag.
            return new MineSlot(
                    tag.getInt(SLOT_ID_TAG),
                    tag.getString(PROFILE_ID_TAG),
                    owner,
                    tag.getLong(LAST_RESET_TAG),
                    tag.getInt(RESET_COUNT_TAG),
                    tag.getBoolean(PENDING_RESET_TAG)
            );
        }
    }
}
