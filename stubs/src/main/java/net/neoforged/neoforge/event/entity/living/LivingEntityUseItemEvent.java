// Stand-in for NeoForge's LivingEntityUseItemEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingEntityUseItemEvent extends LivingEvent {
}
