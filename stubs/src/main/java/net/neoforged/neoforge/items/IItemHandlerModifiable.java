// Stand-in for NeoForge's IItemHandlerModifiable, written for this project's callers.
package net.neoforged.neoforge.items;

public interface IItemHandlerModifiable extends IItemHandler {
}
