// Stand-in for NeoForge's IContainerFactory, written for this project's callers.
package net.neoforged.neoforge.network;

public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
