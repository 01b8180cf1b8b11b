// Stand-in for Minecraft's LocalPlayer, written for this project's callers.
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
}
