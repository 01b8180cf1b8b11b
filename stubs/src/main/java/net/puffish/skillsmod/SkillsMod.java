// Stand-in for Pufferfish's Skills' mod entry point, written for this project's callers.
package net.puffish.skillsmod;

import java.util.Collection;
import java.util.function.BiConsumer;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

public final class SkillsMod {
    private SkillsMod() {
    }

    // Called by the launcher when puffish_skills is in its mod list.
    public static void init() {
        NeoForge.EVENT_BUS.addListener(SkillsMod::onRegisterCommands);
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("puffish_skills")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("category")
                        .then(categoryAction("erase", Category::erase, "Erased"))
                        .then(categoryAction("lock", Category::lock, "Locked"))
                        .then(categoryAction("unlock", Category::unlock, "Unlocked")))
                .then(Commands.literal("experience")
                        .then(Commands.literal("get")
                                .then(Commands.argument("players", EntityArgument.players())
                                        .then(Commands.argument("category", ResourceLocationArgument.id())
                                                .executes(SkillsMod::getExperience))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("players", EntityArgument.players())
                                        .then(Commands.argument("category", ResourceLocationArgument.id())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(SkillsMod::addExperience))))))
                .then(Commands.literal("skill")
                        .then(Commands.literal("unlock")
                                .then(Commands.argument("players", EntityArgument.players())
                                        .then(Commands.argument("category", ResourceLocationArgument.id())
                                                .then(Commands.argument("skill", StringArgumentType.word())
                                                        .executes(SkillsMod::unlockSkill)))))));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> categoryAction(String name, BiConsumer<Category, ServerPlayer> action, String verb) {
        return Commands.literal(name)
                .then(Commands.argument("players", EntityArgument.players())
                        .then(Commands.argument("category", ResourceLocationArgument.id())
                                .executes(ctx -> {
                                    Category category = category(ctx);
                                    Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
                                    players.forEach(player -> action.accept(category, player));
                                    ctx.getSource().sendSuccess(() -> Component.literal(verb + " category " + category.getId()
                                            + " for " + players.size() + " player(s)"), true);
                                    return players.size();
                                })));
    }

    private static int addExperience(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Category category = category(ctx);
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        int changed = 0;
        for (ServerPlayer player : EntityArgument.getPlayers(ctx, "players")) {
            if (!category.isUnlocked(player)) {
                ctx.getSource().sendFailure(Component.literal("Category " + category.getId() + " is locked for " + player.getGameProfile().getName()));
                continue;
            }
            // getExperience is never empty in this stub. In the public API, a category with no
            // experience configured gives an empty Optional, and these orElseThrow calls would
            // throw.
            category.getExperience().orElseThrow().addTotal(player, amount);
            int total = category.getExperience().orElseThrow().getTotal(player);
            int level = category.getExperience().orElseThrow().getLevel(player);
            ctx.getSource().sendSuccess(() -> Component.literal(player.getGameProfile().getName() + ": " + category.getId()
                    + " experience " + total + ", level " + level), true);
            changed++;
        }
        return changed;
    }

    private static int getExperience(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Category category = category(ctx);
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        for (ServerPlayer player : players) {
            ctx.getSource().sendSuccess(() -> Component.literal(player.getGameProfile().getName() + ": " + category.getId() + " experience "
                    + category.getExperience().orElseThrow().getTotal(player) + ", level " + category.getExperience().orElseThrow().getLevel(player)), false);
        }
        return players.size();
    }

    private static int unlockSkill(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Category category = category(ctx);
        String skillId = StringArgumentType.getString(ctx, "skill");
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        for (ServerPlayer player : players) {
            // Any skill id resolves here, because this stub's getSkill makes skills on demand. The
            // public API gives an empty Optional for an id the category does not define, so this
            // orElseThrow would throw.
            category.getSkill(skillId).orElseThrow().unlock(player);
            ctx.getSource().sendSuccess(() -> Component.literal(player.getGameProfile().getName() + ": unlocked " + category.getId()
                    + "/" + skillId + " (" + category.getSpentPoints(player) + "/" + category.getPointsTotal(player) + " points spent)"), true);
        }
        return players.size();
    }

    private static Category category(CommandContext<CommandSourceStack> ctx) {
        // In this stub SkillsAPI.getCategory creates any id it is asked for, so this orElseThrow
        // cannot fail here. The public Pufferfish's Skills API gives an empty Optional for an id
        // with no configured category.
        return SkillsAPI.getCategory(ResourceLocationArgument.getId(ctx, "category")).orElseThrow();
    }
}
