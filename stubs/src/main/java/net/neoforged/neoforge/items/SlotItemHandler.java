// Stand-in for NeoForge's SlotItemHandler, written for this project's callers.
package net.neoforged.neoforge.items;

public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
}
