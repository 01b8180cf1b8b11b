// Stand-in for Minecraft's EntityArgument, written for this project's callers.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument player() { return new EntityArgument(true, true); }
    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = reader.canRead() && reader.peek() == '@' ? parseSelector(reader) : parseNameOrUuid(reader);
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw reader.error(playersOnly ? "Only one player is allowed, but the provided selector allows more than one"
                    : "Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && selector.includesEntities()) {
            reader.setCursor(start);
            throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
        }
        return selector;
    }

    private EntitySelector parseNameOrUuid(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        // Names up to 36 characters pass here, while Minecraft rejects a name that is not a UUID
        // once it is over 16 characters. The text here also runs to the next space, whereas
        // Minecraft reads it as a string token.
        if (text.isEmpty() || text.length() > 36) {
            reader.setCursor(start);
            throw reader.error("Invalid name or UUID");
        }
        try {
            return new EntitySelector('u', null, UUID.fromString(text), null, false, null, 1, null);
        } catch (IllegalArgumentException notUuid) {
            return new EntitySelector('n', text, null, null, false, null, 1, null);
        }
    }

    private EntitySelector parseSelector(StringReader reader) throws CommandSyntaxException {
        reader.skip();
        if (!reader.canRead() || "sparae".indexOf(reader.peek()) < 0) throw reader.error("Unknown selector type");
        char kind = reader.read();
        int limit = kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
        ResourceLocation type = null;
        boolean typeInverse = false;
        String name = null;
        String sort = null;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                String option = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                // Only type, limit, sort and name are read. Minecraft also takes options such as
                // distance, tag, team and scores, and allows '!' on name; here all of these end in
                // the unknown-option error.
                switch (option) {
                    case "type" -> {
                        if (reader.canRead() && reader.peek() == '!') {
                            reader.skip();
                            typeInverse = true;
                        }
                        type = ResourceLocationArgument.read(reader);
                    }
                    case "limit" -> {
                        limit = reader.readInt();
                        if (limit < 1) throw reader.error("Limit must be at least 1");
                    }
                    case "sort" -> {
                        sort = reader.readUnquotedString();
                        if (!java.util.List.of("nearest", "furthest", "random", "arbitrary").contains(sort)) throw reader.error("Invalid or unknown sort type '" + sort + "'");
                    }
                    case "name" -> name = reader.readString();
                    default -> throw reader.error("Unknown option '" + option + "'");
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            reader.expect(']');
        }
        return new EntitySelector(kind, null, null, type, typeInverse, name, limit, sort);
    }
}
