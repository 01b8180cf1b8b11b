// Stand-in for Minecraft's PlayerList, written for this project's callers.
package net.minecraft.server.players;

public class PlayerList {
}
