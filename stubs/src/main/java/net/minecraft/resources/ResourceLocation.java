// Stand-in for Minecraft's ResourceLocation, written for this project's callers.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
}
