// Stand-in for Minecraft's RegistryAccess, written for this project's callers.
package net.minecraft.core;

/** The registries a level saves and loads with; the stand-in's registries are all static, so one instance serves. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
