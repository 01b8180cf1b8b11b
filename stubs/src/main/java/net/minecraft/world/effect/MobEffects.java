// Stand-in for Minecraft's MobEffects, written for this project's callers.
package net.minecraft.world.effect;

public final class MobEffects {
}
