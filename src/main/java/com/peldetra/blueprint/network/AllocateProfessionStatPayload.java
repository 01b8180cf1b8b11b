/*
 * Serverbound request to spend one unspent profession point on a named stat. The stat id travels
 * as a UTF string and is resolved to a stat on the server. A successful allocation is answered
 * with a fresh profession sync payload, so the client's point totals match the server's.
 */
package com.peldetra.blueprint.network;

import com.peldetra.blueprint.player.ProfessionProgressionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record AllocateProfessionStatPayload(String statId) implements CustomPacketPayload {
    public static final Type<AllocateProfessionStatPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blueprint", "allocate_profession_stat")
    );

    public static final StreamCodec<FriendlyByteBuf, AllocateProfessionStatPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.statId()),
            buf -> new AllocateProfessionStatPayload(buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(AllocateProfessionStatPayload payload, ServerPlayer player) {
        // Unrecognised stat ids resolve to null and are dropped silently, with no message and no
        // sync.
        ProfessionStatManager.ProfessionStat stat = ProfessionStatManager.ProfessionStat.byId(payload.statId());
        if (stat == null) {
            return;
        }

        // Nothing is sent back when the allocation is refused, so the client keeps its last synced
        // view.
        if (ProfessionStatManager.allocatePoint(player, stat)) {
            PacketDistributor.sendToPlayer(player, ProfessionProgressionManager.createSyncPayload(player));
        }
    }
}
