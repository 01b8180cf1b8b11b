// Stand-in for NeoForge's PlayerInteractEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerInteractEvent extends PlayerEvent {
}
