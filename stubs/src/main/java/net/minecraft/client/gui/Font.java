// Stand-in for Minecraft's Font, written for this project's callers.
package net.minecraft.client.gui;

public class Font {
}
