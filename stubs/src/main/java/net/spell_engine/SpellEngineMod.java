// Stand-in for spell_engine's mod entry point, written for this project's callers.
package net.spell_engine;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.spell_engine.internals.casting.SpellCast;

public final class SpellEngineMod {
    private SpellEngineMod() {
    }

    // Called by the launcher when spell_engine is in its mod list.
    public static void init() {
        // A multiplier on spell damage taken: 1 is full damage.
        Registry.register(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("spell_engine", "damage_taken"),
                new RangedAttribute("attribute.name.spell_engine.damage_taken", 1.0D, 0.0D, 10.0D));
        NeoForge.EVENT_BUS.addListener(SpellEngineMod::onRegisterCommands);
    }

    // `/spell_engine cast`: attempts a cast with the main-hand item, so the listeners can refuse it.
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("spell_engine")
                .then(Commands.literal("cast").executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    if (!(source.getEntity() instanceof Player player)) {
                        source.sendFailure(Component.literal("Only a player can cast"));
                        return 0;
                    }
                    ItemStack stack = player.getMainHandItem();
                    SpellCast.Attempt attempt = SpellCast.attempt(player, stack);
                    if (!attempt.isSuccess()) {
                        source.sendFailure(Component.literal("Cast refused: " + attempt.result()
                                + (attempt.onCooldownInfo() != null ? " (on cooldown)" : "")));
                        return 0;
                    }
                    source.sendSuccess(() -> Component.literal("Cast with " + stack.getHoverName().getString()), false);
                    return 1;
                })));
    }
}
