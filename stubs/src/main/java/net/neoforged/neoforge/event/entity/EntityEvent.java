// Stand-in for NeoForge's EntityEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity;

public abstract class EntityEvent extends net.neoforged.bus.api.Event {
}
