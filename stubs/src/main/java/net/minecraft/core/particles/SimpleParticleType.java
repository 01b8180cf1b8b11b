// Stand-in for Minecraft's SimpleParticleType, written for this project's callers.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String name;

    /** The stand-in keeps the particle's id path for printing (there is no particle registry). */
    public SimpleParticleType(String name) {
        this.name = name;
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
