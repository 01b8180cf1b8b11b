// Stand-in for Minecraft's Villager, written for this project's callers.
package net.minecraft.world.entity.npc;

public class Villager extends AbstractVillager {
}
