// Stand-in for Minecraft's VillagerProfession, written for this project's callers.
package net.minecraft.world.entity.npc;

public final class VillagerProfession {
}
