// Stand-in for Minecraft's ClientboundSetTitleTextPacket, written for this project's callers.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket implements net.minecraft.network.protocol.Packet<Object> {
}
