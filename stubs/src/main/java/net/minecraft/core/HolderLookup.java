// Stand-in for Minecraft's HolderLookup, written for this project's callers.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Access to the registries while saving and loading; the stand-in's registries are all static. */
    interface Provider {
    }
}
