// Stand-in for Minecraft's ClientLevel, written for this project's callers.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
