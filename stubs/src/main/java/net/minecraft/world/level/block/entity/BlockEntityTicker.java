// Stand-in for Minecraft's BlockEntityTicker, written for this project's callers.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends BlockEntity> {
}
