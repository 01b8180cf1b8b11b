// Stand-in for Minecraft's AbstractVillager, written for this project's callers.
package net.minecraft.world.entity.npc;

public abstract class AbstractVillager extends AgeableMob {
}
