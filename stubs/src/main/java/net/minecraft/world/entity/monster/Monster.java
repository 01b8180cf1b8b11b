// Stand-in for Minecraft's Monster, written for this project's callers.
package net.minecraft.world.entity.monster;

public abstract class Monster extends PathfinderMob implements Enemy {
}
