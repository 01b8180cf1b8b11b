// Stand-in for Minecraft's ItemStack, written for this project's callers.
package net.minecraft.world.item;

public final class ItemStack {
}
