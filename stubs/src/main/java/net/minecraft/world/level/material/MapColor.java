// Stand-in for Minecraft's MapColor, written for this project's callers.
package net.minecraft.world.level.material;

public class MapColor {
}
