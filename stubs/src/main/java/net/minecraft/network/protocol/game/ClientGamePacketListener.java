// Stand-in for Minecraft's ClientGamePacketListener, written for this project's callers.
package net.minecraft.network.protocol.game;

/** The client side of the play connection (the stand-in's packets are handed over in the same JVM). */
public interface ClientGamePacketListener {
}
