// Stand-in for NeoForge's ClientTickEvent, written for this project's callers.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    /** Posted at the end of each client tick. */
    public static class Post extends ClientTickEvent {
    }
}
