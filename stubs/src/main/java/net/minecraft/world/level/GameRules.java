// Stand-in for Minecraft's GameRules, written for this project's callers.
package net.minecraft.world.level;

public class GameRules {
}
