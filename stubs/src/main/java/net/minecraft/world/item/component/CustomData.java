// Stand-in for Minecraft's CustomData, written for this project's callers.
package net.minecraft.world.item.component;

public final class CustomData {
}
