// Stand-in for NeoForge's ModContainer, written for this project's callers.
package net.neoforged.fml;

public class ModContainer {
}
