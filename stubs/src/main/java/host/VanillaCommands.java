// Stand-in for Minecraft's vanilla commands (the few a user needs to try the mod), written for this project's callers.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;

/** /give, /setblock, /tp, /summon, /kill, /damage, /effect give and /gamerule keepInventory, for operators. */
final class VanillaCommands {
    private VanillaCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike vanilla /give, the item is a bare registry id with no components, and the count
        // has no upper limit, whereas vanilla refuses more than 100 stacks in one give.
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players()).then(Commands.argument("item", ResourceLocationArgument.id())
                        .executes(c -> give(c, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos()).then(Commands.argument("block", ResourceLocationArgument.id()).executes(c -> {
                    // Only the block's default state is placed, and there is no destroy, keep or
                    // replace mode, unlike vanilla /setblock, which takes a block state with
                    // properties and a mode.
                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
                    Block block = lookup(BuiltInRegistries.BLOCK, ResourceLocationArgument.getId(c, "block"), "block");
                    if (!c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), 3)) throw new CommandSyntaxException("Could not set the block");
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
                    return 1;
                }))));
        // Only the source's own entity is moved, and no rotation can be given, unlike vanilla /tp,
        // which also takes target entities and a facing.
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("location", BlockPosArgument.blockPos()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "location");
                    return teleport(c.getSource(), c.getSource().getEntityOrException(), c.getSource().getLevel(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                }))
                .then(Commands.argument("destination", EntityArgument.entity()).executes(c -> {
                    Entity to = EntityArgument.getEntity(c, "destination");
                    return teleport(c.getSource(), c.getSource().getEntityOrException(), (ServerLevel) to.level(), to.getX(), to.getY(), to.getZ());
                })));
        // With no position given, the entity is placed at the centre of the source's block, not at
        // the source's exact position as in vanilla; there is also no NBT argument.
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(c -> summon(c, BlockPos.containing(c.getSource().getPosition().x, c.getSource().getPosition().y, c.getSource().getPosition().z)))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> summon(c, BlockPosArgument.getBlockPos(c, "pos"))))));
        // The targets argument is required here, while vanilla /kill with no argument kills the
        // source itself.
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities()).executes(c -> {
                    Collection<? extends Entity> targets = EntityArgument.getEntities(c, "targets");
                    for (Entity entity : targets) {
                        if (entity instanceof LivingEntity living) living.hurt(living.damageSources().genericKill(), Float.MAX_VALUE);
                        else entity.discard();
                    }
                    c.getSource().sendSuccess(() -> Component.literal(targets.size() == 1 ? "Killed " + targets.iterator().next().getName().getString()
                            : "Killed " + targets.size() + " entities"), true);
                    return targets.size();
                })));
        // The amount is a whole number here, whereas vanilla /damage takes a decimal; "at
        // <location>" and "by <entity> from <cause>" are also not offered.
        dispatcher.register(Commands.literal("damage").requires(s -> s.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.entity()).then(Commands.argument("amount", IntegerArgumentType.integer(0))
                        .executes(c -> damage(c, DamageSources.GENERIC, null))
                        .then(Commands.argument("damageType", ResourceLocationArgument.id())
                                .executes(c -> damage(c, damageType(c), null))
                                .then(Commands.literal("by").then(Commands.argument("entity", EntityArgument.entity())
                                        .executes(c -> damage(c, damageType(c), EntityArgument.getEntity(c, "entity")))))))));
        // There is no hideParticles flag and no infinite duration, both of which vanilla /effect
        // give accepts.
        dispatcher.register(Commands.literal("effect").requires(s -> s.hasPermission(2))
                .then(Commands.literal("give").then(Commands.argument("targets", EntityArgument.entities()).then(Commands.argument("effect", ResourceLocationArgument.id())
                        .executes(c -> effect(c, 30, 0))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier")))))))));
        dispatcher.register(Commands.literal("gamerule").requires(s -> s.hasPermission(2))
                .then(Commands.literal("keepInventory").executes(c -> {
                    boolean value = c.getSource().getServer().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
                    c.getSource().sendSuccess(() -> Component.literal("Gamerule keepInventory is currently set to: " + value), false);
                    return value ? 1 : 0;
                }).then(Commands.argument("value", StringArgumentType.word()).executes(c -> {
                    String value = StringArgumentType.getString(c, "value");
                    if (!c.getSource().getServer().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).setFromString(value, c.getSource().getServer())) {
                        throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + value + "'");
                    }
                    c.getSource().sendSuccess(() -> Component.literal("Gamerule keepInventory is now set to: " + value), true);
                    return 1;
                }))));
    }

    private static <T> T lookup(Registry<T> registry, ResourceLocation id, String what) throws CommandSyntaxException {
        if (!registry.containsKey(id)) throw new CommandSyntaxException("Unknown " + what + " '" + id + "'");
        return registry.get(id);
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Item item = lookup(BuiltInRegistries.ITEM, ResourceLocationArgument.getId(c, "item"), "item");
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        for (ServerPlayer target : targets) {
            for (int left = count; left > 0; ) {
                ItemStack stack = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
                left -= stack.getCount();
                if (!target.getInventory().add(stack)) target.drop(stack, false);
            }
        }
        String name = new ItemStack(item).getHoverName().getString();
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + name + "] to "
                + (targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " players")), true);
        return targets.size();
    }

    private static ResourceKey<DamageType> damageType(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "damageType");
        // Only these six damage types are recognised; any other id fails here even when vanilla
        // would accept it.
        for (ResourceKey<DamageType> key : List.of(DamageSources.GENERIC, DamageSources.GENERIC_KILL, DamageSources.MAGIC,
                DamageSources.INDIRECT_MAGIC, DamageSources.MOB_ATTACK, DamageSources.PLAYER_ATTACK)) {
            if (key.location().equals(id)) return key;
        }
        throw new CommandSyntaxException("Unknown damage type '" + id + "'");
    }

    /** Damage of the type, caused (and dealt directly) by the entity after "by", if any. */
    private static int damage(CommandContext<CommandSourceStack> c, ResourceKey<DamageType> type, Entity by) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(c, "target");
        int amount = IntegerArgumentType.getInteger(c, "amount");
        if (!(entity instanceof LivingEntity living) || !living.hurt(living.damageSources().source(type, by, by), amount)) {
            throw new CommandSyntaxException("Target either cannot take damage or is protected from it");
        }
        c.getSource().sendSuccess(() -> Component.literal("Applied " + amount + " damage to " + entity.getName().getString()), true);
        return 1;
    }

    /** Gives each living target its own instance of the effect. */
    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "effect");
        lookup(BuiltInRegistries.MOB_EFFECT, id, "effect");
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id).orElseThrow();
        int count = 0;
        for (Entity entity : EntityArgument.getEntities(c, "targets")) {
            if (entity instanceof LivingEntity living && living.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier))) count++;
        }
        if (count == 0) throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        int applied = count;
        c.getSource().sendSuccess(() -> Component.literal("Applied effect " + id + " to " + applied + (applied == 1 ? " target" : " targets")), true);
        return count;
    }

    private static int teleport(CommandSourceStack source, Entity entity, ServerLevel level, double x, double y, double z) {
        if (entity instanceof ServerPlayer player) player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
        else if (entity.level() == level) entity.teleportTo(x, y, z);
        else entity.teleportTo(level, x, y, z, java.util.Set.of(), entity.getYRot(), entity.getXRot());
        source.sendSuccess(() -> Component.literal("Teleported " + entity.getName().getString() + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> c, BlockPos pos) throws CommandSyntaxException {
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, ResourceLocationArgument.getId(c, "entity"), "entity");
        Entity entity = type == EntityType.PLAYER ? null : type.create(c.getSource().getLevel());
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        c.getSource().getLevel().addFreshEntity(entity);
        c.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }
}
