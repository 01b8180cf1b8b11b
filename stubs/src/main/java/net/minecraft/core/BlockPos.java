// Stand-in for Minecraft's BlockPos, written for this project's callers.
package net.minecraft.core;

public class BlockPos extends Vec3i {
}
