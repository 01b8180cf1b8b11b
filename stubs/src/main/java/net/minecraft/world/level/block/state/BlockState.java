// Stand-in for Minecraft's BlockState, written for this project's callers.
package net.minecraft.world.level.block.state;

public class BlockState {
}
