// Stand-in for NeoForge's IPayloadContext, written for this project's callers.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Given to a payload handler by the launcher, on the side that received the payload. */
public interface IPayloadContext {
    /** The receiving side's player: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the task on the game loop. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
