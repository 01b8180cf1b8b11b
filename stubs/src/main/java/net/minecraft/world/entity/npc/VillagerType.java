// Stand-in for Minecraft's VillagerType, written for this project's callers.
package net.minecraft.world.entity.npc;

public final class VillagerType {
}
