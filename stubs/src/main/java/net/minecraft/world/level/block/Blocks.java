// Stand-in for Minecraft's Blocks, written for this project's callers.
package net.minecraft.world.level.block;

public class Blocks {
}
