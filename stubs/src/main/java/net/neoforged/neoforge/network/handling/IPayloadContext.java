// Stand-in for NeoForge's IPayloadContext, written for this project's callers.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
