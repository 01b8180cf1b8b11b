// Stand-in for NeoForge's FMLEnvironment, written for this project's callers.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
