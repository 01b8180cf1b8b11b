// Stand-in for Minecraft's SoundEvents, written for this project's callers.
package net.minecraft.sounds;

public class SoundEvents {
}
