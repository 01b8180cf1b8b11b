// Stand-in for NeoForge's LivingDropsEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}
