// Stand-in for Minecraft's MultiPlayerGameMode, written for this project's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * The client's side of menu clicks. In the game these become packets; here they go to a sink that
 * the host routes to the server-side menu.
 */
public class MultiPlayerGameMode {
    /** Where the client's menu actions go (the host delivers them to the server player's menu). */
    public interface ServerSink {
        void handleContainerButtonClick(int containerId, int buttonId);

        void handleContainerClick(int containerId, int slotId, int button, ClickType clickType);

        void handleContainerClose(int containerId);
    }

    private final ServerSink sink;

    public MultiPlayerGameMode(ServerSink sink) {
        this.sink = sink;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        sink.handleContainerButtonClick(containerId, buttonId);
    }

    /** Clicks the client's own menu at once (as the game predicts it), then tells the server. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) {
            return;
        }
        menu.clicked(slotId, mouseButton, clickType, player);
        sink.handleContainerClick(containerId, slotId, mouseButton, clickType);
    }

    /** Stands for the container-close packet the client player sends. */
    public void sendContainerClose(int containerId) {
        sink.handleContainerClose(containerId);
    }
}
