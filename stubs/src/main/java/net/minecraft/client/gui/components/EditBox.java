// Stand-in for Minecraft's EditBox, written for this project's callers.
package net.minecraft.client.gui.components;

public class EditBox extends AbstractWidget {
}
