// Stand-in for Minecraft's InteractionResultHolder, written for this project's callers.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
