/*
 * Serverbound request to pick a profession by id. The handler resolves the id and asks the
 * profession manager to record the choice. On success it clears stat allocations, updates the
 * Puffish categories and pushes a sync payload before confirming in chat. On refusal it explains
 * why in chat and still sends a sync.
 */
package com.peldetra.blueprint.network;

import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionProgressionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record ChooseProfessionPayload(String professionId) implements CustomPacketPayload {
    public static final Type<ChooseProfessionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blueprint", "choose_profession")
    );

    public static final StreamCodec<FriendlyByteBuf, ChooseProfessionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.professionId()),
            buf -> new ChooseProfessionPayload(buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ChooseProfessionPayload payload, ServerPlayer player) {
        ProfessionManager.Profession profession = ProfessionManager.Profession.byId(payload.professionId()).orElse(null);
        // An unknown id only produces a chat message carrying the raw id; no sync is sent because
        // no state changed.
        if (profession == null) {
            player.sendSystemMessage(Component.translatable("command.blueprint.profession.invalid", payload.professionId()));
            return;
        }

        // A false result is reported as the player already having a profession; the message names
        // that profession when one can be read back, and otherwise uses the unknown variant.
        if (!ProfessionManager.chooseProfession(player, profession)) {
            ProfessionManager.getChosenProfession(player).ifPresentOrElse(
                    chosen -> player.sendSystemMessage(Component.translatable(
                            "command.blueprint.profession.already_chosen",
                            player.getName(),
                            chosen.displayName()
                    )),
                    () -> player.sendSystemMessage(Component.translatable(
                            "command.blueprint.profession.already_chosen_unknown",
                            player.getName()
                    ))
            );
            // Re-syncing here corrects a client whose screen offered a choice the server has
            // refused.
            PacketDistributor.sendToPlayer(player, ProfessionProgressionManager.createSyncPayload(player));
            return;
        }

        // Stats are reset before the sync payload is built, so the client receives the new
        // profession with zero allocated points.
        ProfessionStatManager.reset(player);
        ProfessionManager.syncPuffishCategories(player.server, player, profession);
        PacketDistributor.sendToPlayer(player, ProfessionProgressionManager.createSyncPayload(player));
        player.sendSystemMessage(Component.translatable(
                "message.blueprint.profession.chosen",
                profession.displayName()
        ));
    }
}
