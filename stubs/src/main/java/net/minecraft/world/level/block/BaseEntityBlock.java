// Stand-in for Minecraft's BaseEntityBlock, written for this project's callers.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
}
