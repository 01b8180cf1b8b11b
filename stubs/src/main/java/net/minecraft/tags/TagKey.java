// Stand-in for Minecraft's TagKey, written for this project's callers.
package net.minecraft.tags;

public class TagKey<T> {
}
