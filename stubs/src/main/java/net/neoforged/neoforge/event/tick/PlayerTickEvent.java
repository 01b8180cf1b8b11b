// Stand-in for NeoForge's PlayerTickEvent, written for this project's callers.
package net.neoforged.neoforge.event.tick;

public abstract class PlayerTickEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
}
