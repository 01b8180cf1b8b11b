// Stand-in for NeoForge's LivingDeathEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}
