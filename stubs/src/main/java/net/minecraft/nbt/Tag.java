// Stand-in for Minecraft's Tag, written for this project's callers.
package net.minecraft.nbt;

public interface Tag {
}
