/*
 * Player event handlers that keep the profession data alive and visible to the client. On login
 * and respawn the server sends the player the payload built by
 * ProfessionProgressionManager.createSyncPayload. On clone it copies each listed persistent-data
 * compound from the old player entity to the new one, so respawn sees the carried-over data.
 */
package com.peldetra.blueprint.player;

import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ProfessionSyncHandler {
    /**
     * Persistent-data keys copied on clone; a key that is missing or holds a non-compound value on
     * the original player is left unset on the new one.
     */
    private static final String[] PERSISTENT_ROOTS = {
            "blueprint_profession",
            "blueprint_profession_stats",
            "blueprint_profession_progression",
            "blueprint_fatigue",
            "blueprint_profession_effects",
            "blueprint_mine"
    };

    private ProfessionSyncHandler() {
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, ProfessionProgressionManager.createSyncPayload(player));
        }
    }

    // Carries the mod's persistent data over to the new player entity (death or dimension return)
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer clonedPlayer && event.getOriginal() instanceof ServerPlayer originalPlayer) {
            for (String root : PERSISTENT_ROOTS) {
                if (originalPlayer.getPersistentData().contains(root, Tag.TAG_COMPOUND)) {
                    // copy() gives the new entity its own compound, so later writes do not touch
                    // the original entity's data.
                    clonedPlayer.getPersistentData().put(root, originalPlayer.getPersistentData().getCompound(root).copy());
                }
            }
        }
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, ProfessionProgressionManager.createSyncPayload(player));
        }
    }
}
