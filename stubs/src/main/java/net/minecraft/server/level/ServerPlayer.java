// Stand-in for Minecraft's ServerPlayer, written for this project's callers.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** The extra-data writer of the last openMenu; the launcher runs it into the buffer for the client menu. */
    public Consumer<RegistryFriendlyByteBuf> openMenuData;
    /** The title of the last openMenu's provider; the launcher gives it to the client's screen. */
    public Component openMenuTitle;
    private int containerCounter;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { connection.sendSystemMessage(message, overlay); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, buffer -> { }); }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) { return openMenu(provider, buffer -> buffer.writeBlockPos(pos)); }

    /** Closes the open menu, makes the provider's menu with the next container id and keeps it as containerMenu. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // No open-screen packet is queued and the menu's slot sync is not started in this stub,
        // unlike the game's openMenu, which does both.
        containerMenu = menu;
        openMenuData = extraDataWriter;
        openMenuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // No container-close packet is queued here, unlike the game's closeContainer.
        super.closeContainer();
        openMenuData = null;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // The angle, forced and sendMessage arguments are ignored in this stub, while the game
        // stores the first two and can message the player.
        this.respawnDimension = pos == null ? Level.OVERWORLD : dimension;
        this.respawnPosition = pos;
    }

    /** No teams: any other player can be harmed while PvP is on. */
    public boolean canHarmPlayer(Player other) {
        return server.isPvpAllowed() && other != this && !isAlliedTo(other);
    }
}
