// Stand-in for Minecraft's ParticleTypes, written for this project's callers.
package net.minecraft.core.particles;

public class ParticleTypes {
}
