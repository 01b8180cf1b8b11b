// Stand-in for Minecraft's EntityType, written for this project's callers.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
