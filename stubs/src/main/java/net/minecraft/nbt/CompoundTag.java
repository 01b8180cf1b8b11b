// Stand-in for Minecraft's CompoundTag, written for this project's callers.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
