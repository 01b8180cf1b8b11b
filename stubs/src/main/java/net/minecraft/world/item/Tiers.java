// Stand-in for Minecraft's Tiers, written for this project's callers.
package net.minecraft.world.item;

public enum Tiers { WOOD, STONE, IRON, DIAMOND, GOLD, NETHERITE;
}
