// Stand-in for Minecraft's Mth, written for this project's callers.
package net.minecraft.util;

public class Mth {
}
