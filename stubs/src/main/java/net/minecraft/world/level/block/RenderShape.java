// Stand-in for Minecraft's RenderShape, written for this project's callers.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL;
}
