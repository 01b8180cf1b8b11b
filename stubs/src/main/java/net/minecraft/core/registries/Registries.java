// Stand-in for Minecraft's Registries, written for this project's callers.
package net.minecraft.core.registries;

public class Registries {
}
