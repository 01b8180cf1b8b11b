// Stand-in for Minecraft's DamageSources, written for this project's callers.
package net.minecraft.world.damagesource;

public class DamageSources {
}
