// Stand-in for Minecraft's MenuScreens, written for this project's callers.
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
