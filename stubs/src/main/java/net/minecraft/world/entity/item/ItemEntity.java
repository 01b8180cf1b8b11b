// Stand-in for Minecraft's ItemEntity, written for this project's callers.
package net.minecraft.world.entity.item;

public class ItemEntity extends Entity {
}
