// Stand-in for NeoForge's ModList, written for this project's callers.
package net.neoforged.fml;

public class ModList {
}
