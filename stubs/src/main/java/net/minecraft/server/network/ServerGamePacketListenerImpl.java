// Stand-in for Minecraft's ServerGamePacketListenerImpl, written for this project's callers.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server end of a player's connection: packets and system messages queue up for the launcher's client side. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Packet<?>> sentPackets = new ArrayList<>();
    public final List<SystemMessage> messages = new ArrayList<>();

    public record SystemMessage(Component text, boolean overlay) {
    }

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) { sentPackets.add(packet); }

    /** Queued, and printed as the player sees it: chat or action bar. */
    public void sendSystemMessage(Component text, boolean overlay) {
        messages.add(new SystemMessage(text, overlay));
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + text.getString());
    }
}
