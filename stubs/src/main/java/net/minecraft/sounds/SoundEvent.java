// Stand-in for Minecraft's SoundEvent, written for this project's callers.
package net.minecraft.sounds;

public class SoundEvent {
}
