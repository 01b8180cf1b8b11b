// Stand-in for Minecraft's CommandSource, written for this project's callers.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whatever a command's feedback goes to: a player, the server console. */
public interface CommandSource {
    void sendSystemMessage(Component message);
}
