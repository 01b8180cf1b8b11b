// Stand-in for Minecraft's BuiltInRegistries, written for this project's callers.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
