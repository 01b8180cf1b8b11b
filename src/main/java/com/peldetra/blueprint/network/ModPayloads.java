/*
 * Registers the mod's five custom payloads under network version "1": four client-to-server
 * requests and one server-to-client profession sync. Each handler defers its work with
 * enqueueWork, so the static handle methods run on the main game thread rather than the network
 * thread. That is where players, levels and block entities are expected to be touched.
 */
package com.peldetra.blueprint.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModPayloads {

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is part of channel negotiation with the other side, so it goes with
        // the wire layout of every codec registered here.
        PayloadRegistrar registrar = event.registrar("1");

        // context.player() is cast to ServerPlayer because playToServer handlers only receive
        // packets sent from a client to the server.
        registrar.playToServer(
                StartBlueprintCraftPayload.TYPE,
                StartBlueprintCraftPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        StartBlueprintCraftPayload.handle(payload, (ServerPlayer) context.player())
                )
        );

        registrar.playToServer(
                ChooseProfessionPayload.TYPE,
                ChooseProfessionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        ChooseProfessionPayload.handle(payload, (ServerPlayer) context.player())
                )
        );

        // The sync handler takes no player; it writes into client-side state instead.
        registrar.playToClient(
                ProfessionSyncPayload.TYPE,
                ProfessionSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ProfessionSyncPayload.handle(payload))
        );

        registrar.playToServer(
                AllocateProfessionStatPayload.TYPE,
                AllocateProfessionStatPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        AllocateProfessionStatPayload.handle(payload, (ServerPlayer) context.player())
                )
        );

        registrar.playToServer(
                ShopEditorPayload.TYPE,
                ShopEditorPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        ShopEditorPayload.handle(payload, (ServerPlayer) context.player())
                )
        );
    }
}
