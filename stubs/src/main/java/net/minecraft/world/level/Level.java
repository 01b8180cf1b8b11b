// Stand-in for Minecraft's Level, written for this project's callers.
package net.minecraft.world.level;

public abstract class Level {
}
