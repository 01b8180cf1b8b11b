// Stand-in for NeoForge's RegisterPayloadHandlersEvent, written for this project's callers.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
}
