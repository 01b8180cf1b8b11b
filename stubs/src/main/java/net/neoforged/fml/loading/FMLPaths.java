// Stand-in for NeoForge's FMLPaths, written for this project's callers.
package net.neoforged.fml.loading;

public enum FMLPaths { GAMEDIR, CONFIGDIR;
}
