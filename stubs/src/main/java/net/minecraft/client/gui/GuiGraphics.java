// Stand-in for Minecraft's GuiGraphics, written for this project's callers.
package net.minecraft.client.gui;

public class GuiGraphics {
}
