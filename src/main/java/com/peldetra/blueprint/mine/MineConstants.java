/*
 * Fixed layout values for the mine system: NBT key names, reset timings in ticks, and the geometry
 * that turns a slot id into a box in the mine dimension. Slots sit on a grid with 64 columns
 * running along x from x=800, and rows advancing along z. Each slot is a 48×32×48 block box at
 * y=48, and slots are 144 blocks apart. The helper methods all start from slotOrigin, so changing
 * a grid constant moves every derived position together.
 */
package com.peldetra.blueprint.mine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class MineConstants {
    public static final String DATA_NAME = "blueprint_mine_data";
    public static final String PLAYER_ROOT = "blueprint_mine";

    public static final ResourceKey<Level> MINE_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("blueprint", "mining_mines")
    );

    /**
     * Spacing minus slot width (144 − 48) leaves a 96-block gap between neighbouring slots on both
     * x and z.
     */
    public static final int SLOT_SPACING = 144;
    public static final int SLOT_COLUMNS = 64;
    public static final int SLOT_BASE_X = 800;
    public static final int SLOT_SIZE_X = 48;
    public static final int SLOT_SIZE_Y = 32;
    public static final int SLOT_SIZE_Z = 48;
    public static final int SLOT_BASE_Y = 48;

    /**
     * 72000 × 2 = 144000 ticks, which at the standard 20 ticks per second is two hours between
     * resets.
     */
    public static final long RESET_INTERVAL_TICKS = 72000L * 2L;
    /**
     * 6000 ticks is five minutes and 1200 ticks is one minute at 20 ticks per second.
     */
    public static final long RESET_WARNING_FIVE_MINUTES = 6000L;
    public static final long RESET_WARNING_ONE_MINUTE = 1200L;

    public static final String CURRENT_SLOT_TAG = "current_slot";
    public static final String CURRENT_PROFILE_TAG = "current_profile";
    public static final String ASSIGNED_SLOTS_TAG = "assigned_slots";
    public static final String RETURN_DIMENSION_TAG = "return_dimension";
    public static final String RETURN_X_TAG = "return_x";
    public static final String RETURN_Y_TAG = "return_y";
    public static final String RETURN_Z_TAG = "return_z";
    public static final String RETURN_YAW_TAG = "return_yaw";
    public static final String RETURN_PITCH_TAG = "return_pitch";
    public static final String ENTRANCE_INSIDE_TAG = "entrance_inside";

    private MineConstants() {
    }

    public static BlockPos slotOrigin(int slotId) {
        // floorMod and floorDiv keep the column in 0..63 even for negative ids. Slot 65 gives
        // column 1 and row 1, so its origin is (944, 48, 144); slot -1 gives column 63 and row -1.
        int column = Math.floorMod(slotId, SLOT_COLUMNS);
        int row = Math.floorDiv(slotId, SLOT_COLUMNS);
        return new BlockPos(SLOT_BASE_X + column * SLOT_SPACING, SLOT_BASE_Y, row * SLOT_SPACING);
    }

    public static BlockPos slotMin(int slotId) {
        return slotOrigin(slotId);
    }

    public static BlockPos slotMax(int slotId) {
        // The maximum corner is inclusive, so the box spans origin to origin + (47, 31, 47).
        return slotOrigin(slotId).offset(SLOT_SIZE_X - 1, SLOT_SIZE_Y - 1, SLOT_SIZE_Z - 1);
    }

    public static BlockPos slotSpawn(int slotId) {
        BlockPos origin = slotOrigin(slotId);
        // The spawn is the horizontal centre of the slot, 24 blocks above its base; for slot 0
        // this is (824, 72, 24).
        return origin.offset(SLOT_SIZE_X / 2, 24, SLOT_SIZE_Z / 2);
    }

    public static BlockPos slotExitCenter(int slotId) {
        BlockPos spawn = slotSpawn(slotId);
        // The exit centre is 4 blocks toward negative z from the spawn; for slot 0 this is (824,
        // 72, 20).
        return spawn.offset(0, 0, -4);
    }
}
