// Stand-in for NeoForge's ModContainer, written for this project's callers.
package net.neoforged.fml;

/** The loaded mod: the launcher makes one per mod id it loads. */
public class ModContainer {
    public ModContainer(String modId) {
    }
}
