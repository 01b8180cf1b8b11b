// Stand-in for Minecraft's Commands, written for this project's callers.
package net.minecraft.commands;

public class Commands {
}
