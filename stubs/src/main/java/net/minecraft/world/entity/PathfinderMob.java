// Stand-in for Minecraft's PathfinderMob, written for this project's callers.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
