// Stand-in for Minecraft's Vec3, written for this project's callers.
package net.minecraft.world.phys;

public class Vec3 {
}
