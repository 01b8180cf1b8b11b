// Stand-in for Minecraft's RandomSource, written for this project's callers.
package net.minecraft.util;

public interface RandomSource {
}
