// Stand-in for NeoForge's LivingIncomingDamageEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}
