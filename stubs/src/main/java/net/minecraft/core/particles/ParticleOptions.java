// Stand-in for Minecraft's ParticleOptions, written for this project's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
