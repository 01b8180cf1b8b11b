// Stand-in for Minecraft's SavedData, written for this project's callers.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
