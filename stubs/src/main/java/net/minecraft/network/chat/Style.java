// Stand-in for Minecraft's Style, written for this project's callers.
package net.minecraft.network.chat;

public class Style {
}
