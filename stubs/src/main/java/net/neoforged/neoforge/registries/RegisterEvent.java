// Stand-in for NeoForge's RegisterEvent, written for this project's callers.
package net.neoforged.neoforge.registries;

public class RegisterEvent extends net.neoforged.bus.api.Event {
}
