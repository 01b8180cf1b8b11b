// Stand-in for NeoForge's IMenuTypeExtension, written for this project's callers.
package net.neoforged.neoforge.common.extensions;

public interface IMenuTypeExtension<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
