// Stand-in for Minecraft's LivingEntity, written for this project's callers.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
