// Stand-in for NeoForge's ItemStackHandler, written for this project's callers.
package net.neoforged.neoforge.items;

public class ItemStackHandler implements IItemHandlerModifiable {
}
