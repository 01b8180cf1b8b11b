// Stand-in for Minecraft's SoundType, written for this project's callers.
package net.minecraft.world.level.block;

public class SoundType {
}
