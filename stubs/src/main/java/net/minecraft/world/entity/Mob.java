// Stand-in for Minecraft's Mob, written for this project's callers.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
