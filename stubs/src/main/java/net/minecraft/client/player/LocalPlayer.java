// Stand-in for Minecraft's LocalPlayer, written for this project's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's own player, in the client level. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Tells the server the open menu closed, then closes it here. */
    @Override
    public void closeContainer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (containerMenu != null && minecraft.gameMode != null) {
            minecraft.gameMode.sendContainerClose(containerMenu.containerId);
        }
        clientSideCloseContainer();
    }

    /** Closes the menu and its screen on the client only (also when the server closed it). */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
