// Stand-in for Minecraft's BlockEntity, written for this project's callers.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
