// Stand-in for Minecraft's ServerLevel, written for this project's callers.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
