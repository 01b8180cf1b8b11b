// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket, written for this project's callers.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket implements net.minecraft.network.protocol.Packet<Object> {
}
