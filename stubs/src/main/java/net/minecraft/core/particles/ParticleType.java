// Stand-in for Minecraft's ParticleType, written for this project's callers.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
