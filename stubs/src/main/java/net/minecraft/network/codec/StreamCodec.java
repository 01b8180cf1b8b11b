// Stand-in for Minecraft's StreamCodec, written for this project's callers.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
