// Stand-in for Minecraft's FriendlyByteBuf, written for this project's callers.
package net.minecraft.network;

public class FriendlyByteBuf {
}
