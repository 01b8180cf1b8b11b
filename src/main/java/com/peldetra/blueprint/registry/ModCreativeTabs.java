/*
 * Registers the mod's single creative tab, titled by a translation key and using the workbench
 * item as its icon. Its contents are built in the displayItems callback whenever the tab is
 * filled. Fixed blocks come first, then one blueprint scroll per known recipe, then the named
 * items from BlueprintMod, and finally every entry in its simple-item list. The order of the
 * accept calls is the order shown in the tab.
 */
package com.peldetra.blueprint.registry;

import com.peldetra.blueprint.BlueprintMod;
import com.peldetra.blueprint.item.BlueprintScrollItem;
import com.peldetra.blueprint.recipe.BlueprintRecipeDefinition;
import com.peldetra.blueprint.recipe.BlueprintRecipeManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, "blueprint");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> BLUEPRINT_TAB =
            CREATIVE_MODE_TABS.register("blueprint", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.blueprint.blueprint"))
                    .icon(() -> new net.minecraft.world.item.ItemStack(ModBlocks.BLUEPRINT_WORKBENCH_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // Runs before the scroll loop below, so the recipe list is read only after
                        // this call.
                        BlueprintRecipeManager.ensureLoaded();
                        // Each .get() here resolves a holder at display time, which is well after
                        // registration, so the items are bound.
                        output.accept(ModBlocks.BLUEPRINT_WORKBENCH_ITEM.get());
                        output.accept(ModBlocks.BUTCHER_WORKSTATION_ITEM.get());
                        output.accept(ModBlocks.FIBER_WORKSTATION_ITEM.get());
                        output.accept(ModBlocks.FISHING_WORKSTATION_ITEM.get());
                        output.accept(ModBlocks.MINING_WORKSTATION_ITEM.get());
                        output.accept(ModBlocks.SMITHING_WORKSTATION_ITEM.get());
                        output.accept(ModBlocks.BLACKIRON_ORE_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_BLACKIRON_ORE_ITEM.get());
                        output.accept(ModBlocks.SUNFIRE_CRYSTAL_ORE_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_SUNFIRE_CRYSTAL_ORE_ITEM.get());
                        output.accept(ModBlocks.BINDERSTONE_ORE_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_BINDERSTONE_ORE_ITEM.get());
                        // Each recipe yields one scroll stack with count 1. The number of scrolls
                        // shown therefore equals the number of recipes returned, and an empty list
                        // adds no scrolls.
                        for (BlueprintRecipeDefinition recipe : BlueprintRecipeManager.getAllRecipes()) {
                            output.accept(BlueprintScrollItem.createStack(recipe, 1));
                        }
                        output.accept(BlueprintMod.FATIGUE_RELIEF_POTION.get());
                        output.accept(BlueprintMod.RESET_POTION.get());
                        output.accept(BlueprintMod.ANCIENT_RELIC_FRAGMENT.get());
                        output.accept(BlueprintMod.BATTLEFIELD_FRAGMENT.get());
                        output.accept(BlueprintMod.BLOOD_SHARD.get());
                        output.accept(BlueprintMod.BROKEN_CREST.get());
                        output.accept(BlueprintMod.CONQUEROR_MARK.get());
                        output.accept(BlueprintMod.KNIGHT_SEAL.get());
                        output.accept(BlueprintMod.RUNE_FRAGMENT.get());
                        output.accept(BlueprintMod.STEEL_SHARD.get());
                        output.accept(BlueprintMod.WAR_COIN.get());
                        // Appended last, so the simple items follow all hand-listed entries, in
                        // the order getSimpleItems returns them.
                        for (DeferredItem<net.minecraft.world.item.Item> item : BlueprintMod.getSimpleItems()) {
                            output.accept(item.get());
                        }
                    })
                    .build());

    /**
     * The private constructor prevents instances; the class only holds static registrations.
     */
    private ModCreativeTabs() {
    }
}
