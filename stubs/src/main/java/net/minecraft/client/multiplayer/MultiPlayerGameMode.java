// Stand-in for Minecraft's MultiPlayerGameMode, written for this project's callers.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
