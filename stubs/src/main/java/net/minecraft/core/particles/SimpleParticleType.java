// Stand-in for Minecraft's SimpleParticleType, written for this project's callers.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
