// Stand-in for Minecraft's ServerPlayer, written for this project's callers.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
