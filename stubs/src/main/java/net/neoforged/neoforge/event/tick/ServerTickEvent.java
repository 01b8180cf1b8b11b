// Stand-in for NeoForge's ServerTickEvent, written for this project's callers.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
}
