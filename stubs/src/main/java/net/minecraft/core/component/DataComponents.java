// Stand-in for Minecraft's DataComponents, written for this project's callers.
package net.minecraft.core.component;

public class DataComponents {
}
