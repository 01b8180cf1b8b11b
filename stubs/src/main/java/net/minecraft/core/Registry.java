// Stand-in for Minecraft's Registry, written for this project's callers.
package net.minecraft.core;

public interface Registry<T> extends Iterable<T> {
}
