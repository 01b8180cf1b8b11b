// Stand-in for NeoForge's LivingEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
}
