// Stand-in for Minecraft's Containers, written for this project's callers.
package net.minecraft.world;

public class Containers {
}
