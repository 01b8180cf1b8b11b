// Stand-in for Minecraft's MinecraftServer, written for this project's callers.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** The integrated server: its levels by dimension key, players, commands and game rules. */
public class MinecraftServer implements CommandSource {
    public static final int OPERATOR_PERMISSION_LEVEL = 4;
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MinecraftServer.class);

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private boolean pvp = true;

    /** Adds a level (the launcher makes the overworld and one per dimension file). */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public GameRules getGameRules() { return gameRules; }
    public boolean isPvpAllowed() { return pvp; }

    /** One server tick: the counter and every level's time advance. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tickTime();
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? OPERATOR_PERMISSION_LEVEL : 0;
    }

    /** The console's source: level 4, at the overworld's origin. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(0, 0, 0), new Vec2(0, 0), overworld(), OPERATOR_PERMISSION_LEVEL,
                "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info("[server] {}", message.getString());
    }
}
