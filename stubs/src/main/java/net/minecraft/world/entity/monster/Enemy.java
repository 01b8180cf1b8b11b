// Stand-in for Minecraft's Enemy, written for this project's callers.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
