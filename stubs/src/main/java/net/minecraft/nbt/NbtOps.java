// Stand-in for Minecraft's NbtOps, written for this project's callers.
package net.minecraft.nbt;

public class NbtOps implements com.mojang.serialization.DynamicOps<Tag> {
}
