// Stand-in for Minecraft's ItemCooldowns, written for this project's callers.
package net.minecraft.world.item;

public class ItemCooldowns {
}
