// Stand-in for Minecraft's MutableComponent, written for this project's callers.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
