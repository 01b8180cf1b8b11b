// Stand-in for Minecraft's ListTag, written for this project's callers.
package net.minecraft.nbt;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
}
