// Stand-in for Minecraft's ByteBufCodecs, written for this project's callers.
package net.minecraft.network.codec;

public interface ByteBufCodecs {
}
