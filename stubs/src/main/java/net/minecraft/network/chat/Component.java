// Stand-in for Minecraft's Component, written for this project's callers.
package net.minecraft.network.chat;

public interface Component {
}
