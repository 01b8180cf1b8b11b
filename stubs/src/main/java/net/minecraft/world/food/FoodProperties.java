// Stand-in for Minecraft's FoodProperties, written for this project's callers.
package net.minecraft.world.food;

public final class FoodProperties {
}
