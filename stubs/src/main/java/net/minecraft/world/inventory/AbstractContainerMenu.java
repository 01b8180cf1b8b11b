// Stand-in for Minecraft's AbstractContainerMenu, written for this project's callers.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
