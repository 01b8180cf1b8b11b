// Stand-in for factionwar's mod entry point, written for this project's callers.
package com.peldetra.factionwar;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.peldetra.factionwar.data.FactionWarSavedData;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class FactionWarMod {
    private FactionWarMod() {
    }

    // Called by the launcher when factionwar is in its mod list.
    public static void init() {
        NeoForge.EVENT_BUS.addListener(FactionWarMod::onRegisterCommands);
    }

    // `/factionwar money add <players> <amount>`, for trying the shops' money payment by hand.
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("factionwar")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("money")
                        .then(Commands.literal("add")
                                .then(Commands.argument("players", EntityArgument.players())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                    int count = 0;
                                                    for (ServerPlayer player : EntityArgument.getPlayers(ctx, "players")) {
                                                        FactionWarSavedData data = FactionWarSavedData.get(ctx.getSource().getServer());
                                                        data.addBalance(player.getUUID(), amount);
                                                        int balance = data.getBalance(player.getUUID());
                                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                                player.getGameProfile().getName() + " has " + balance + " money"), true);
                                                        count++;
                                                    }
                                                    return count;
                                                }))))));
    }
}
