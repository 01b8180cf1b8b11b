// Stand-in for Minecraft's Slot, written for this project's callers.
package net.minecraft.world.inventory;

public class Slot {
}
