// Stand-in for Minecraft's CommandSourceStack, written for this project's callers.
package net.minecraft.commands;

public class CommandSourceStack implements net.minecraft.commands.SharedSuggestionProvider {
}
