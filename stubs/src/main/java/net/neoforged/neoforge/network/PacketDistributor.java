// Stand-in for NeoForge's PacketDistributor, written for this project's callers.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Hands payloads to the connection the launcher sets, which encodes them and delivers them on the other side. */
public final class PacketDistributor {
    private static Consumer<CustomPacketPayload> toServer;
    private static BiConsumer<ServerPlayer, CustomPacketPayload> toPlayer;

    private PacketDistributor() {
    }

    /** Launcher hook: where client-to-server and server-to-player payloads go. */
    public static void setConnection(Consumer<CustomPacketPayload> serverSink, BiConsumer<ServerPlayer, CustomPacketPayload> playerSink) {
        toServer = serverSink;
        toPlayer = playerSink;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (toServer == null) {
            throw new IllegalStateException("No connection to a server");
        }
        toServer.accept(payload);
        for (CustomPacketPayload p : payloads) {
            toServer.accept(p);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (toPlayer == null) {
            throw new IllegalStateException("No connection to " + player);
        }
        toPlayer.accept(player, payload);
        for (CustomPacketPayload p : payloads) {
            toPlayer.accept(player, p);
        }
    }
}
