// Stand-in for NeoForge's RegisterCommandsEvent, written for this project's callers.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent extends net.neoforged.bus.api.Event {
}
