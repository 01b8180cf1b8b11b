// Stand-in for Minecraft's SharedSuggestionProvider, written for this project's callers.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
