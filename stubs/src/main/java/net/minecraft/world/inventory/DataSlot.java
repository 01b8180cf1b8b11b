// Stand-in for Minecraft's DataSlot, written for this project's callers.
package net.minecraft.world.inventory;

public abstract class DataSlot {
}
