// Stand-in for NeoForge's IPayloadHandler, written for this project's callers.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
}
