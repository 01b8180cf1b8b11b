/*
 * Carries a player's profession id, level, unspent points and per-stat allocations from server to
 * client, where the handler stores them in the client-side state. The codec writes the scalar
 * fields, then a count-prefixed list of stat id and value pairs. The reader consumes them in the
 * same order.
 */
package com.peldetra.blueprint.network;

import com.peldetra.blueprint.client.BlueprintClientState;
import com.peldetra.blueprint.player.ProfessionManager;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ProfessionSyncPayload(
        String professionId,
        int level,
        int unspentPoints,
        Map<String, Integer> allocatedStats
) implements CustomPacketPayload {
    public static final Type<ProfessionSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blueprint", "profession_sync")
    );

    public static final StreamCodec<FriendlyByteBuf, ProfessionSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.professionId());
                buf.writeVarInt(payload.level());
                buf.writeVarInt(payload.unspentPoints());
                // The entry count goes first so the reader knows how many id/value pairs follow;
                // writer and reader must keep identical field order or every later field is
                // misread.
                buf.writeVarInt(payload.allocatedStats().size());
                payload.allocatedStats().forEach((statId, value) -> {
                    buf.writeUtf(statId);
                    buf.writeVarInt(value);
                });
            },
            buf -> {
                String professionId = buf.readUtf();
                int level = buf.readVarInt();
                int unspentPoints = buf.readVarInt();
                int allocatedSize = buf.readVarInt();
                // LinkedHashMap keeps the pairs in the order they arrived, which is the sender
                // map's iteration order.
                Map<String, Integer> allocations = new LinkedHashMap<>();
                for (int i = 0; i < allocatedSize; i++) {
                    allocations.put(buf.readUtf(), buf.readVarInt());
                }
                return new ProfessionSyncPayload(professionId, level, unspentPoints, allocations);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ProfessionSyncPayload payload) {
        // An id the client cannot resolve is passed on as a null profession rather than failing;
        // level, points and allocations are stored regardless.
        BlueprintClientState.setProfessionState(
                ProfessionManager.Profession.byId(payload.professionId()).orElse(null),
                payload.level(),
                payload.unspentPoints(),
                payload.allocatedStats()
        );
    }
}
