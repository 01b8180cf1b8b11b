// Stand-in for NeoForge's RegisterMenuScreensEvent, written for this project's callers.
package net.neoforged.neoforge.client.event;

public class RegisterMenuScreensEvent extends net.neoforged.bus.api.Event {
}
