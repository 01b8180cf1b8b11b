// Stand-in for Minecraft's SimpleContainer, written for this project's callers.
package net.minecraft.world;

public class SimpleContainer implements Container {
}
