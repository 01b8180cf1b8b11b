// Stand-in for Minecraft's Vec3i, written for this project's callers.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
}
