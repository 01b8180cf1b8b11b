// Stand-in for Minecraft's Minecraft, written for this project's callers.
package net.minecraft.client;

public class Minecraft {
}
