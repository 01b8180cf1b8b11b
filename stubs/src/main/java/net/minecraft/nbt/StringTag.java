// Stand-in for Minecraft's StringTag, written for this project's callers.
package net.minecraft.nbt;

public class StringTag implements Tag {
}
