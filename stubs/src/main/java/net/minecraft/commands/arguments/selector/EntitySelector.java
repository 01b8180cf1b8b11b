// Stand-in for Minecraft's EntitySelector, written for this project's callers.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * A parsed target: a player name, a UUID, or @s/@p/@r/@a/@e with type, name, limit and sort options.
 */
public class EntitySelector {
    private final char kind;
    private final String playerName;
    private final UUID uuid;
    private final ResourceLocation type;
    private final boolean typeInverse;
    private final String name;
    private final int limit;
    private final String sort;

    public EntitySelector(char kind, String playerName, UUID uuid, ResourceLocation type, boolean typeInverse, String name, int limit, String sort) {
        this.kind = kind;
        this.playerName = playerName;
        this.uuid = uuid;
        this.type = type;
        this.typeInverse = typeInverse;
        this.name = name;
        this.limit = limit;
        this.sort = sort;
    }

    /** An @e selector not limited to type=player. */
    public boolean includesEntities() {
        // A UUID target (kind 'u') is not counted here, so EntityArgument.player() accepts it. In
        // Minecraft a UUID target counts as including entities, and the players-only argument
        // rejects it.
        return kind == 'e' && !(type != null && !typeInverse && type.equals(ResourceLocation.withDefaultNamespace("player")));
    }

    public int getMaxResults() { return limit; }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (player != null) found.add(player);
            return found;
        }
        if (uuid != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                for (Entity entity : level.getAllEntities()) if (entity.getUUID().equals(uuid)) found.add(entity);
            }
            return found;
        }
        if (kind == 's') {
            if (source.getEntity() != null && matches(source.getEntity())) found.add(source.getEntity());
            return found;
        }
        if (kind == 'e') {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                for (Entity entity : List.copyOf(level.getAllEntities())) if (entity.isAlive() && matches(entity)) found.add(entity);
            }
        } else {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                // @p and @r stay in the source's level, @a spans all levels.
                if ((kind == 'a' || player.level() == source.getLevel()) && matches(player)) found.add(player);
            }
        }
        Vec3 origin = source.getPosition();
        String order = sort != null ? sort : kind == 'p' ? "nearest" : kind == 'r' ? "random" : "arbitrary";
        switch (order) {
            case "nearest" -> found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(origin)));
            case "furthest" -> found.sort(Comparator.comparingDouble((Entity e) -> e.distanceToSqr(origin)).reversed());
            case "random" -> Collections.shuffle(found);
            default -> { }
        }
        return found.size() > limit ? found.subList(0, limit) : found;
    }

    private boolean matches(Entity entity) {
        if (type != null && type.equals(EntityType.getKey(entity.getType())) == typeInverse) return false;
        return name == null || name.equals(entity.getName().getString());
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw new CommandSyntaxException("No player was found");
        return found.get(0);
    }
}
