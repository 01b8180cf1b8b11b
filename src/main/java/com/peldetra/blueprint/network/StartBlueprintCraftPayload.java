/*
 * Serverbound request to start a craft at a blueprint workbench position. The server checks that
 * the position is loaded and within reach, then asks the block entity to start. If the attempt
 * fails for low smithing skill or high fatigue, it reads the numbers back from the block entity to
 * explain the refusal in chat.
 */
package com.peldetra.blueprint.network;

import com.peldetra.blueprint.block.entity.BlueprintWorkbenchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record StartBlueprintCraftPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<StartBlueprintCraftPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blueprint", "start_blueprint_craft")
    );

    public static final StreamCodec<FriendlyByteBuf, StartBlueprintCraftPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBlockPos(payload.pos()),
            buf -> new StartBlueprintCraftPayload(buf.readBlockPos())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StartBlueprintCraftPayload payload, ServerPlayer player) {
        BlockPos pos = payload.pos();
        // The loaded check comes first, so an unloaded or far-off position sent by the client is
        // dropped before the block entity is looked up; canInteractWithBlock allows 1.0 block
        // beyond normal reach.
        if (!player.level().isLoaded(pos) || !player.canInteractWithBlock(pos, 1.0)) {
            return;
        }
        // Any other block entity at the position is ignored.
        if (player.level().getBlockEntity(pos) instanceof BlueprintWorkbenchBlockEntity be) {
            boolean started = be.tryStartCraft(player);
            // Failure reason 1: smithing skill too low
            if (!started && be.getLastFailureReason() == BlueprintWorkbenchBlockEntity.FAILURE_SKILL) {
                int current = be.getCurrentSmithingSkill(player);
                int required = be.getRequiredSmithingSkill();
                // A negative current skill selects the message that omits the current value.
                if (current >= 0) {
                    player.sendSystemMessage(Component.translatable("message.blueprint.skill_too_low", current, required));
                } else {
                    player.sendSystemMessage(Component.translatable("message.blueprint.skill_too_low_unknown", required));
                }
            // Failure reason 2: fatigue too high
            } else if (!started && be.getLastFailureReason() == BlueprintWorkbenchBlockEntity.FAILURE_FATIGUE) {
                int current = be.getCurrentFatigue(player);
                // The fatigue message shows the current value, the effective requirement for this
                // player and the player's maximum.
                int required = be.getEffectiveRequiredFatigue(player);
                int max = be.getMaxFatigue(player);
                player.sendSystemMessage(Component.translatable(
                        "message.blueprint.fatigue_too_high",
                        current,
                        required,
                        max
                ));
            }
        }
    }
}
