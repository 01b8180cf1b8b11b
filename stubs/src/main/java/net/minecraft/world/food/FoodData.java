// Stand-in for Minecraft's FoodData, written for this project's callers.
package net.minecraft.world.food;

public class FoodData {
}
