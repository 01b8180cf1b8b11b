// Stand-in for Minecraft's BlockBehaviour, written for this project's callers.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
