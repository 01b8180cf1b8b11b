// Stand-in for Minecraft's ClientboundSetTitleTextPacket, written for this project's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
