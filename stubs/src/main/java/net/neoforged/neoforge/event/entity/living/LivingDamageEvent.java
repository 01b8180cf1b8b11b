// Stand-in for NeoForge's LivingDamageEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingDamageEvent extends LivingEvent {
}
