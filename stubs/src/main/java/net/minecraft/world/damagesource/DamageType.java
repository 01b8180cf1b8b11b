// Stand-in for Minecraft's DamageType, written for this project's callers.
package net.minecraft.world.damagesource;

public class DamageType {
}
