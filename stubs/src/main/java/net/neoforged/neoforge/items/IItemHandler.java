// Stand-in for NeoForge's IItemHandler, written for this project's callers.
package net.neoforged.neoforge.items;

public interface IItemHandler {
}
