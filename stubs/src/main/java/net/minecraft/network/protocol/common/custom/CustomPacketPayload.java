// Stand-in for Minecraft's CustomPacketPayload, written for this project's callers.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
