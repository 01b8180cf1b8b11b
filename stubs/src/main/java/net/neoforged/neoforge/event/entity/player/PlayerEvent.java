// Stand-in for NeoForge's PlayerEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
}
