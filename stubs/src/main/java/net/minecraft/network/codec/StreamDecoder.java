// Stand-in for Minecraft's StreamDecoder, written for this project's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
