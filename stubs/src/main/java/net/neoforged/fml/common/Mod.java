// Stand-in for NeoForge's Mod, written for this project's callers.
package net.neoforged.fml.common;

public @interface Mod {
}
