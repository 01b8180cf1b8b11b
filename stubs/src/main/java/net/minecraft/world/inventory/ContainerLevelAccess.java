// Stand-in for Minecraft's ContainerLevelAccess, written for this project's callers.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
}
