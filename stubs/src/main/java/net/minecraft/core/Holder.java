// Stand-in for Minecraft's Holder, written for this project's callers.
package net.minecraft.core;

public interface Holder<T> {
}
