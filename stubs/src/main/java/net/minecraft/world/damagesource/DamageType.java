// Stand-in for Minecraft's DamageType, written for this project's callers.
package net.minecraft.world.damagesource;

/** msgId names the death message ("death.attack." + msgId). */
public record DamageType(String msgId, float exhaustion) {
}
