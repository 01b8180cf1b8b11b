/*
 * Registers the op-only /blueprint command tree and holds the handlers its branches call.
 * Brigadier parses each branch's arguments, then an executes lambda passes the typed values to a
 * private static handler. The handler checks its input, hands the real work to the profession,
 * recipe, shop or mine managers and saved data, and reports back through sendSuccess or
 * sendFailure. Each handler's int return becomes the command result: 0 for a rejected call,
 * otherwise 1 or the number of players or entries handled. Suggestion helpers read the same
 * managers at tab-completion time, so suggestions follow the currently loaded shops, recipes and
 * saved mine entrances.
 */
package com.peldetra.blueprint.command;

import com.peldetra.blueprint.item.BlueprintScrollItem;
import com.peldetra.blueprint.menu.ShopEditorMenu;
import com.peldetra.blueprint.mine.MineInstanceManager;
import com.peldetra.blueprint.mine.MineSavedData;
import com.peldetra.blueprint.mine.MineTier;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.recipe.BlueprintRecipeDefinition;
import com.peldetra.blueprint.recipe.BlueprintRecipeManager;
import com.peldetra.blueprint.shop.ShopDefinition;
import com.peldetra.blueprint.shop.ShopManager;
import com.peldetra.blueprint.shop.ShopNpcData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * A static holder only. The private constructor blocks instantiation, and register is the one
 * public method.
 */
public final class BlueprintCommands {

    private BlueprintCommands() {
    }

    /**
     * Builds the whole tree under one root literal and hands it to the event's dispatcher.
     * Branches are profession choose, give, shop (list, reload, npc create/assign/edit) and mine
     * (entrance define/remove/list, enter, leave, reset, force_reset, status). Both "mine entrance
     * list" and "mine status" run showMineEntrances. "give" has an executes at the blueprint_id
     * node and another at the count node, so leaving out the count gives 1 scroll, and counts
     * outside 1 to 64 are rejected by the parser.
     */
    public static void register(RegisterCommandsEvent event) {
        // The permission-level-2 requirement sits on the root, and every subcommand is reached
        // only through the root, so it guards the whole tree. blueprint_id uses
        // StringArgumentType.string() rather than word() because a namespaced id contains ':',
        // which an unquoted Brigadier word does not allow. The id therefore has to be quoted.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("blueprint")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("profession")
                        .then(Commands.literal("choose")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .then(Commands.argument("profession", StringArgumentType.word())
                                                .suggests((ctx, builder) -> suggestProfessionIds(builder))
                                                .executes(ctx -> chooseProfession(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "profession")))))))
                .then(Commands.literal("give")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("blueprint_id", StringArgumentType.string())
                                        .suggests((ctx, builder) -> suggestBlueprintIds(builder))
                                        .executes(ctx -> giveBlueprint(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "blueprint_id"), 1))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> giveBlueprint(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "blueprint_id"), IntegerArgumentType.getInteger(ctx, "count")))))))
                .then(Commands.literal("shop")
                        .then(Commands.literal("list")
                                .executes(ctx -> listShops(ctx.getSource())))
                        .then(Commands.literal("reload")
                                .executes(ctx -> reloadShops(ctx.getSource())))
                        .then(Commands.literal("npc")
                                .then(Commands.literal("create")
                                        .then(Commands.argument("shop_id", ResourceLocationArgument.id())
                                                .suggests((ctx, builder) -> suggestShopIds(builder))
                                                .executes(ctx -> createShopNpc(ctx.getSource(), ResourceLocationArgument.getId(ctx, "shop_id").toString()))))
                                .then(Commands.literal("assign")
                                        .then(Commands.argument("target", EntityArgument.entity())
                                                .then(Commands.argument("shop_id", ResourceLocationArgument.id())
                                                        .suggests((ctx, builder) -> suggestShopIds(builder))
                                                        .executes(ctx -> assignShopNpc(ctx.getSource(), EntityArgument.getEntity(ctx, "target"), ResourceLocationArgument.getId(ctx, "shop_id").toString())))))
                                .then(Commands.literal("edit")
                                        .then(Commands.argument("target", EntityArgument.entity())
                                                .executes(ctx -> openShopEditor(ctx.getSource(), EntityArgument.getEntity(ctx, "target")))))))
                .then(Commands.literal("mine")
                        .then(Commands.literal("entrance")
                                .then(Commands.literal("define")
                                        .then(Commands.argument("profile_id", StringArgumentType.word())
                                                .then(Commands.argument("tier", StringArgumentType.word())
                                                        .suggests((ctx, builder) -> suggestMineTierIds(builder))
                                                        .then(Commands.argument("pos1", BlockPosArgument.blockPos())
                                                                .then(Commands.argument("pos2", BlockPosArgument.blockPos())
                                                                        .executes(ctx -> defineMineEntrance(ctx.getSource(), StringArgumentType.getString(ctx, "profile_id"), StringArgumentType.getString(ctx, "tier"), BlockPosArgument.getLoadedBlockPos(ctx, "pos1"), BlockPosArgument.getLoadedBlockPos(ctx, "pos2"))))))))
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("profile_id", StringArgumentType.word())
                                                .suggests((ctx, builder) -> suggestMineProfileIds(ctx.getSource(), builder))
                                                .executes(ctx -> clearMineEntrance(ctx.getSource(), StringArgumentType.getString(ctx, "profile_id")))))
                                .then(Commands.literal("list")
                                        .executes(ctx -> showMineEntrances(ctx.getSource()))))
                        .then(Commands.literal("enter")
                                .then(Commands.argument("profile_id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> suggestMineProfileIds(ctx.getSource(), builder))
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(ctx -> enterMine(ctx.getSource(), StringArgumentType.getString(ctx, "profile_id"), EntityArgument.getPlayers(ctx, "targets"))))))
                        .then(Commands.literal("leave")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> leaveMine(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("slot_id", IntegerArgumentType.integer(1))
                                        .executes(ctx -> resetMineSlot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot_id")))))
                        .then(Commands.literal("force_reset")
                                .then(Commands.argument("slot_id", IntegerArgumentType.integer(1))
                                        .executes(ctx -> forceResetMineSlot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot_id")))))
                        .then(Commands.literal("status")
                                .executes(ctx -> showMineEntrances(ctx.getSource()))));

        // Registration happens once per event. Nothing is live until the dispatcher holds the
        // root.
        event.getDispatcher().register(root);
    }

    /**
     * Offers each profession enum constant's id. The list is fixed by the enum, so it needs no
     * loading step.
     */
    private static CompletableFuture<Suggestions> suggestProfessionIds(SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(Arrays.stream(ProfessionManager.Profession.values()).map(ProfessionManager.Profession::id), builder);
    }

    private static CompletableFuture<Suggestions> suggestBlueprintIds(SuggestionsBuilder builder) {
        // The recipes are loaded before getAllRecipes() is read, so tab completion reads the list
        // after loading. Each id is suggested in quotes, the form the string argument takes.
        BlueprintRecipeManager.ensureLoaded();
        // escapeIfRequired wraps ids such as a namespaced "mod:scroll" in quotes. This lets the
        // accepted suggestion parse as the quoted string that the blueprint_id argument expects.
        return SharedSuggestionProvider.suggest(BlueprintRecipeManager.getAllRecipes().stream().map(recipe -> StringArgumentType.escapeIfRequired(recipe.id().toString())), builder);
    }

    private static CompletableFuture<Suggestions> suggestMineTierIds(SuggestionsBuilder builder) {
        // Offers every MineTier id for the tier argument. defineMineEntrance still rejects typed
        // values that byId does not match.
        return SharedSuggestionProvider.suggest(Arrays.stream(MineTier.values()).map(MineTier::id), builder);
    }

    private static CompletableFuture<Suggestions> suggestMineProfileIds(CommandSourceStack source, SuggestionsBuilder builder) {
        // Reads the entrance map from the server's saved data on every tab press. Profiles added
        // or removed by define/remove show up in the very next suggestion.
        return SharedSuggestionProvider.suggest(MineSavedData.get(source.getServer()).getEntrances().keySet(), builder);
    }

    private static CompletableFuture<Suggestions> suggestShopIds(SuggestionsBuilder builder) {
        // Loads shop definitions first if needed, so suggestions on a fresh server are not empty
        // just because nothing has been read yet.
        ShopManager.ensureLoaded();
        return SharedSuggestionProvider.suggest(ShopManager.getAllShops().stream().map(ShopDefinition::id), builder);
    }

    /**
     * Resolves the profession once, then tries each target separately. One player who already has
     * a profession only adds a failure line and does not stop the others. Example: three targets,
     * one already chosen, gives two successes, a success message with count 2, and a result of 2.
     */
    private static int chooseProfession(CommandSourceStack source, Collection<ServerPlayer> targets, String rawProfession) {
        Optional<ProfessionManager.Profession> profession = ProfessionManager.Profession.byId(rawProfession);
        // An unknown id fails the whole command before any player is touched, with result 0.
        if (profession.isEmpty()) {
            source.sendFailure(Component.translatable("command.blueprint.profession.invalid", rawProfession));
            return 0;
        }

        int changed = 0;
        for (ServerPlayer player : targets) {
            // A false return means the choice was refused. The follow-up lookup reports which
            // profession the player already holds, or uses the "unknown" message when none can be
            // read.
            if (!ProfessionManager.chooseProfession(player, profession.get())) {
                ProfessionManager.getChosenProfession(player)
                        .ifPresentOrElse(
                                chosen -> source.sendFailure(Component.translatable("command.blueprint.profession.already_chosen", player.getName(), chosen.displayName())),
                                () -> source.sendFailure(Component.translatable("command.blueprint.profession.already_chosen_unknown", player.getName()))
                        );
                continue;
            }
            // Syncing happens only after a successful choice, so refused players keep their
            // existing categories.
            ProfessionManager.syncPuffishCategories(source.getServer(), player, profession.get());
            player.sendSystemMessage(Component.translatable("message.blueprint.profession.chosen", profession.get().displayName()));
            changed++;
        }

        // With zero successes no success message is sent, and the result is 0, so a call where
        // every target was refused counts as failed.
        if (changed > 0) {
            ProfessionManager.Profession chosen = profession.get();
            // The counter changes inside the loop, so it is copied into an effectively final local
            // before the lambda captures it.
            int changedCount = changed;
            source.sendSuccess(() -> Component.translatable("command.blueprint.profession.chosen", chosen.displayName(), changedCount), true);
        }
        return changed;
    }

    /**
     * Builds a separate stack for each player, so players never share one ItemStack instance. The
     * result and message count target players, not items: two players with a count of 5 return 2.
     */
    private static int giveBlueprint(CommandSourceStack source, Collection<ServerPlayer> targets, String rawId, int count) {
        Optional<BlueprintRecipeDefinition> recipe = parseRecipe(rawId);
        if (recipe.isEmpty()) {
            source.sendFailure(Component.translatable("command.blueprint.not_found", rawId));
            return 0;
        }

        BlueprintRecipeDefinition definition = recipe.get();
        for (ServerPlayer player : targets) {
            player.getInventory().placeItemBackInInventory(BlueprintScrollItem.createStack(definition, count));
        }
        source.sendSuccess(() -> Component.translatable("command.blueprint.gave", definition.displayName(), targets.size(), count), true);
        return targets.size();
    }

    /**
     * Both a malformed id, where ResourceLocation.parse throws, and any exception from the lookup
     * end as an empty Optional. The caller then shows its single "not found" message with the raw
     * text.
     */
    private static Optional<BlueprintRecipeDefinition> parseRecipe(String rawId) {
        try {
            return BlueprintRecipeManager.getRecipe(ResourceLocation.parse(rawId));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * pos1 and pos2 come from getLoadedBlockPos, so Brigadier rejects positions in unloaded chunks
     * before this method runs. The entrance is stored under the dimension of the level the command
     * runs in, not one given as an argument.
     */
    private static int defineMineEntrance(CommandSourceStack source, String profileId, String rawTier, BlockPos pos1, BlockPos pos2) {
        Optional<MineTier> tier = MineTier.byId(rawTier);
        if (tier.isEmpty()) {
            source.sendFailure(Component.translatable("command.blueprint.mine.tier_invalid", rawTier));
            return 0;
        }

        MineSavedData.get(source.getServer()).setEntrance(profileId, tier.get(), source.getLevel().dimension(), pos1, pos2);
        // The success message repeats pos1 and pos2 as typed, while the status listing prints the
        // region's min and max.
        source.sendSuccess(() -> Component.translatable(
                "command.blueprint.mine.entrance.defined",
                profileId,
                Component.translatable(tier.get().translationKey()),
                pos1.getX(),
                pos1.getY(),
                pos1.getZ(),
                pos2.getX(),
                pos2.getY(),
                pos2.getZ()
        ), true);
        return 1;
    }

    /**
     * The clear call is made and success is reported with result 1 regardless of whether the
     * profile id was in the map.
     */
    private static int clearMineEntrance(CommandSourceStack source, String profileId) {
        MineSavedData.get(source.getServer()).clearEntrance(profileId);
        source.sendSuccess(() -> Component.translatable("command.blueprint.mine.entrance.cleared", profileId), true);
        return 1;
    }

    /**
     * Serves both the "entrance list" and the "status" literals. No entrances gives a failure and
     * result 0. Otherwise the result is the number of entrances.
     */
    private static int showMineEntrances(CommandSourceStack source) {
        Collection<MineSavedData.EntranceRegion> entrances = MineSavedData.get(source.getServer()).getEntrances().values();
        if (entrances.isEmpty()) {
            source.sendFailure(Component.translatable("command.blueprint.mine.entrance.missing"));
            return 0;
        }

        // Sorting by profile id gives the same line order on every call, whatever order the map
        // returns. Each line is sent with broadcast off, so only the caller sees the listing.
        entrances.stream()
                .sorted(Comparator.comparing(MineSavedData.EntranceRegion::profileId))
                .forEach(region -> source.sendSuccess(() -> Component.translatable(
                        "command.blueprint.mine.entrance.status",
                        region.profileId(),
                        Component.translatable(region.tier().translationKey()),
                        region.dimension().location().toString(),
                        region.min().getX(),
                        region.min().getY(),
                        region.min().getZ(),
                        region.max().getX(),
                        region.max().getY(),
                        region.max().getZ()
                ), false));
        return entrances.size();
    }

    /**
     * The profile id is passed through without checking it here. The result is the number of
     * target players, whatever the manager does with each one.
     */
    private static int enterMine(CommandSourceStack source, String profileId, Collection<ServerPlayer> targets) {
        for (ServerPlayer player : targets) {
            MineInstanceManager.enterMine(player, profileId);
        }
        source.sendSuccess(() -> Component.translatable("command.blueprint.mine.entered", profileId, targets.size()), true);
        return targets.size();
    }

    /**
     * Loads definitions before reading them, the same as suggestShopIds. Entries are sent to the
     * caller only, and the result is the shop count.
     */
    private static int listShops(CommandSourceStack source) {
        ShopManager.ensureLoaded();
        Collection<ShopDefinition> shops = ShopManager.getAllShops();
        if (shops.isEmpty()) {
            source.sendFailure(Component.translatable("command.blueprint.shop.empty"));
            return 0;
        }

        shops.forEach(shop -> source.sendSuccess(() -> Component.translatable("command.blueprint.shop.entry", shop.id(), shop.title()), false));
        return shops.size();
    }

    /**
     * Reads the shop count after reload() returns, so the message reports the freshly loaded
     * total.
     */
    private static int reloadShops(CommandSourceStack source) {
        ShopManager.reload();
        source.sendSuccess(() -> Component.translatable("command.blueprint.shop.reloaded", ShopManager.getAllShops().size()), true);
        return 1;
    }

    /**
     * Spawns a new villager at the source's exact position, facing the source's yaw with pitch 0.
     * Example: a player running it while looking east gets a villager facing east at their feet.
     */
    private static int createShopNpc(CommandSourceStack source, String shopId) {
        ShopDefinition definition = ShopManager.getShop(shopId).orElse(null);
        if (definition == null) {
            source.sendFailure(Component.translatable("command.blueprint.shop.not_found", shopId));
            return 0;
        }

        // create can return null, and that case fails with result 0 before any entity setup.
        Villager villager = EntityType.VILLAGER.create(source.getLevel());
        if (villager == null) {
            source.sendFailure(Component.translatable("command.blueprint.shop.create_failed"));
            return 0;
        }

        Vec3 position = source.getPosition();
        villager.moveTo(position.x, position.y, position.z, source.getRotation().y, 0F);
        // Turning AI off keeps the shop villager in place. Requiring persistence keeps it from
        // despawning.
        villager.setNoAi(true);
        villager.setPersistenceRequired();
        villager.setCustomName(Component.literal(definition.title()));
        villager.setCustomNameVisible(true);
        // Shop data is attached before addFreshEntity, so the villager enters the world already
        // linked to its shop.
        ShopNpcData.assign(villager, definition);
        source.getLevel().addFreshEntity(villager);
        source.sendSuccess(() -> Component.translatable("command.blueprint.shop.created", definition.title()), true);
        return 1;
    }

    /**
     * Takes any AbstractVillager and turns it into a shop keeper in place, with the same no-AI,
     * persistence, name and shop-data steps as createShopNpc. The target type is checked before
     * the shop lookup, so a non-villager target reports invalid_target even when the shop id is
     * also unknown.
     */
    private static int assignShopNpc(CommandSourceStack source, Entity target, String shopId) {
        if (!(target instanceof AbstractVillager villager)) {
            source.sendFailure(Component.translatable("command.blueprint.shop.invalid_target"));
            return 0;
        }

        ShopDefinition definition = ShopManager.getShop(shopId).orElse(null);
        if (definition == null) {
            source.sendFailure(Component.translatable("command.blueprint.shop.not_found", shopId));
            return 0;
        }

        villager.setNoAi(true);
        villager.setPersistenceRequired();
        villager.setCustomName(Component.literal(definition.title()));
        villager.setCustomNameVisible(true);
        ShopNpcData.assign(villager, definition);
        source.sendSuccess(() -> Component.translatable("command.blueprint.shop.assigned", definition.title(), villager.getName()), true);
        return 1;
    }

    /**
     * Opens the editor menu for a shop villager. The command must come from a player, because the
     * menu opens on that player's client.
     */
    private static int openShopEditor(CommandSourceStack source, Entity target) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("command.blueprint.shop.editor.player_only"));
            return 0;
        }
        // Only a Villager that already carries shop data passes. An AbstractVillager of another
        // kind, such as a wandering trader, is rejected here.
        if (!(target instanceof Villager villager) || !ShopNpcData.hasShop(villager)) {
            source.sendFailure(Component.translatable("command.blueprint.shop.invalid_target"));
            return 0;
        }

        // The shop id comes from the villager's own stored data, not from an argument. If that id
        // no longer matches a loaded shop, the editor is not opened.
        String shopId = ShopNpcData.getShopId(villager);
        ShopDefinition definition = ShopManager.getShop(shopId).orElse(null);
        if (definition == null) {
            source.sendFailure(Component.translatable("command.blueprint.shop.not_found", shopId));
            return 0;
        }

        VillagerType villagerType = villager.getVillagerData().getType();
        VillagerProfession profession = villager.getVillagerData().getProfession();
        String npcName = ShopNpcData.getNpcName(villager);
        // The server-side menu is built from the same entity id, shop id, definition, name,
        // villager type and profession that writeEditorData puts in the buffer. The buffer sent
        // with openMenu is what the client uses to build its side of the menu, so the two sides
        // start from the same data.
        MenuProvider provider = new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new ShopEditorMenu(containerId, inventory, villager.getId(), shopId, definition, npcName, villagerType, profession),
                Component.translatable("screen.blueprint.shop_editor.title", definition.title())
        );
        player.openMenu(provider, buffer -> ShopEditorMenu.writeEditorData(buffer, villager.getId(), shopId, definition, npcName, villagerType, profession));
        return 1;
    }

    /**
     * Calls leaveMine for every target and reports the target count, whether or not each player
     * was in a mine.
     */
    private static int leaveMine(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer player : targets) {
            MineInstanceManager.leaveMine(player);
        }
        source.sendSuccess(() -> Component.translatable("command.blueprint.mine.left", targets.size()), true);
        return targets.size();
    }

    /**
     * Only a player can run this, because the slot reset is applied for the calling player.
     * Success sends no message from this method and returns 1.
     */
    private static int resetMineSlot(CommandSourceStack source, int slotId) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("command.blueprint.mine.player_only"));
            return 0;
        }

        // Command slot ids are 1-based, the manager expects a 0-based index.
        MineInstanceManager.resetSlot(player, Math.max(0, slotId - 1));
        return 1;
    }

    /**
     * Same player-only check and the same 1-based to 0-based slot conversion as resetMineSlot, but
     * it calls the manager's forceResetSlot.
     */
    private static int forceResetMineSlot(CommandSourceStack source, int slotId) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("command.blueprint.mine.player_only"));
            return 0;
        }

        MineInstanceManager.forceResetSlot(player, Math.max(0, slotId - 1));
        return 1;
    }
}
