// Stand-in for Minecraft's Direction, written for this project's callers.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST;
}
