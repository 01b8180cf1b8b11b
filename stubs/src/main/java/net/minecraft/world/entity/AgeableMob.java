// Stand-in for Minecraft's AgeableMob, written for this project's callers.
package net.minecraft.world.entity;

public abstract class AgeableMob extends PathfinderMob {
}
