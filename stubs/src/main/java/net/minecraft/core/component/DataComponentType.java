// Stand-in for Minecraft's DataComponentType, written for this project's callers.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
