// Stand-in for Minecraft's Entity, written for this project's callers.
package net.minecraft.world.entity;

public abstract class Entity {
}
