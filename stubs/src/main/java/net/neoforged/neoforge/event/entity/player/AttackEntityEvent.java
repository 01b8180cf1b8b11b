// Stand-in for NeoForge's AttackEntityEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
}
