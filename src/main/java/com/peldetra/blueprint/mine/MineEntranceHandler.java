/*
 * Runs on each server-side player tick after the game update. A player already in the mine
 * dimension is only passed to the portal-exit check. Anywhere else, the player's block position is
 * tested against the stored entrance regions, and a boolean in the player's tag records whether
 * they were inside on the last tick. A player enters the mine only on the tick they move from
 * outside to inside, so standing in a region does not re-enter every tick.
 */
package com.peldetra.blueprint.mine;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class MineEntranceHandler {
    private MineEntranceHandler() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        // The return skips the flag update, so while the player is in the mine the flag keeps its
        // last value. If they come back standing inside a region, they are not sent in again until
        // they leave it.
        if (player.level().dimension().equals(MineConstants.MINE_DIMENSION)) {
            MineInstanceManager.tryExitThroughPortal(player);
            return;
        }

        MineSavedData data = MineSavedData.get(player.getServer());
        MineSavedData.EntranceRegion region = data.findEntrance(player.level().dimension(), player.blockPosition()).orElse(null);
        boolean inside = region != null;

        CompoundTag tag = MineInstanceManager.getPlayerTag(player);
        boolean wasInside = tag.getBoolean(MineConstants.ENTRANCE_INSIDE_TAG);

        if (inside && !wasInside) {
            MineInstanceManager.enterMine(player, region.profileId());
        }

        // The flag is written on every overworld-side tick, so stepping out of the region re-arms
        // entry for the next time they step in.
        tag.putBoolean(MineConstants.ENTRANCE_INSIDE_TAG, inside);
    }
}
