// Stand-in for Minecraft's ResourceKey, written for this project's callers.
package net.minecraft.resources;

public class ResourceKey<T> {
}
