// Stand-in for Minecraft's BlockHitResult, written for this project's callers.
package net.minecraft.world.phys;

public class BlockHitResult {
}
