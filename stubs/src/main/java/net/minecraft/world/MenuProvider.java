// Stand-in for Minecraft's MenuProvider, written for this project's callers.
package net.minecraft.world;

public interface MenuProvider {
}
