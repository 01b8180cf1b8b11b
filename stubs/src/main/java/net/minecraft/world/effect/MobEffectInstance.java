// Stand-in for Minecraft's MobEffectInstance, written for this project's callers.
package net.minecraft.world.effect;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
}
