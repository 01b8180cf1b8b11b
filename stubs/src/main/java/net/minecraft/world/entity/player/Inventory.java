// Stand-in for Minecraft's Inventory, written for this project's callers.
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container {
}
