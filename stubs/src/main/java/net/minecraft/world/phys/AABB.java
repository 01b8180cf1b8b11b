// Stand-in for Minecraft's AABB, written for this project's callers.
package net.minecraft.world.phys;

public class AABB {
}
