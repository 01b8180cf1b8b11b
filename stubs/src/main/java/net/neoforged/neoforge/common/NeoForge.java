// Stand-in for NeoForge's NeoForge, written for this project's callers.
package net.neoforged.neoforge.common;

public class NeoForge {
}
