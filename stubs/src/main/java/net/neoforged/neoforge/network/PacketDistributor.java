// Stand-in for NeoForge's PacketDistributor, written for this project's callers.
package net.neoforged.neoforge.network;

public final class PacketDistributor {
}
