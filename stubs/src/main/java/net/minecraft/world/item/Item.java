// Stand-in for Minecraft's Item, written for this project's callers.
package net.minecraft.world.item;

public class Item {
}
