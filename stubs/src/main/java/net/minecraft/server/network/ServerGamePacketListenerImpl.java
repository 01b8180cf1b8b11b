// Stand-in for Minecraft's ServerGamePacketListenerImpl, written for this project's callers.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server end of a player's connection: packets and system messages queue up for the launcher's client side. */
public class ServerGamePacketListenerImpl {
    /** Handed to the new player object on respawn. */
    public ServerPlayer player;
    public final List<Packet<?>> sentPackets = new ArrayList<>();
    public final List<SystemMessage> messages = new ArrayList<>();
    /** Shown after "[chat" for a player other than the launcher's own, so its lines are told apart. */
    public String shownAs = "";

    public record SystemMessage(Component text, boolean overlay) {
    }

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) { sentPackets.add(packet); }

    /** Queued, and printed as the player sees it: chat or action bar. */
    public void sendSystemMessage(Component text, boolean overlay) {
        messages.add(new SystemMessage(text, overlay));
        System.out.println((overlay ? "[actionbar" : "[chat") + shownAs + "] " + text.getString());
    }
}
