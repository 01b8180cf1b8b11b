// Stand-in for Minecraft's Container, written for this project's callers.
package net.minecraft.world;

public interface Container {
}
