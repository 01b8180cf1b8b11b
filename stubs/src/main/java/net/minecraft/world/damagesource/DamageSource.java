// Stand-in for Minecraft's DamageSource, written for this project's callers.
package net.minecraft.world.damagesource;

public class DamageSource {
}
