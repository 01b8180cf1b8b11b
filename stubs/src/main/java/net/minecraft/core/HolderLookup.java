// Stand-in for Minecraft's HolderLookup, written for this project's callers.
package net.minecraft.core;

public interface HolderLookup<T> {
}
