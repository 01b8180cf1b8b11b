// Stand-in for Minecraft's RegistryFriendlyByteBuf, written for this project's callers.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
