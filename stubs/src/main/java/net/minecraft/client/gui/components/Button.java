// Stand-in for Minecraft's Button, written for this project's callers.
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {
}
