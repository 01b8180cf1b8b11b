// Stand-in for Minecraft's Items, written for this project's callers.
package net.minecraft.world.item;

public class Items {
}
