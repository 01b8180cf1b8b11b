// Stand-in for Minecraft's Player, written for this project's callers.
package net.minecraft.world.entity.player;

public abstract class Player extends LivingEntity {
}
