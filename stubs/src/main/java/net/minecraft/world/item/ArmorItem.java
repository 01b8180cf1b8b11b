// Stand-in for Minecraft's ArmorItem, written for this project's callers.
package net.minecraft.world.item;

public class ArmorItem extends Item {
}
