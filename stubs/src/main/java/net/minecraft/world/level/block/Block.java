// Stand-in for Minecraft's Block, written for this project's callers.
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour {
}
