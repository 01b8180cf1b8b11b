// Stand-in for Minecraft's AbstractWidget, written for this project's callers.
package net.minecraft.client.gui.components;

public abstract class AbstractWidget {
}
