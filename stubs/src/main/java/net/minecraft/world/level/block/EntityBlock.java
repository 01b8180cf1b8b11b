// Stand-in for Minecraft's EntityBlock, written for this project's callers.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
