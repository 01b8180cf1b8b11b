/*
 * Declares the mod's blocks and their matching block items, all under the "blueprint" namespace: a
 * metal workbench, five wooden workstations and six ores, each ore in a stone and a deepslate
 * form. Two private helpers hold the shared properties for the workstation and ore groups, so each
 * declaration gives only a name and, for ores, a colour and two strength values. Static fields
 * initialise in declaration order, so BLOCKS must stay above every field that registers through
 * it. Each item field must also come after the block holder it wraps.
 */
package com.peldetra.blueprint.registry;

import com.peldetra.blueprint.BlueprintMod;
import com.peldetra.blueprint.artisan.ArtisanWorkstationType;
import com.peldetra.blueprint.block.ArtisanWorkstationBlock;
import com.peldetra.blueprint.block.BlueprintWorkbenchBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("blueprint");

    /**
     * Destroy time is 5.0 and blast resistance is 6.0. Because of requiresCorrectToolForDrops,
     * breaking it without a suitable tool yields no drops.
     */
    public static final DeferredBlock<BlueprintWorkbenchBlock> BLUEPRINT_WORKBENCH = BLOCKS.registerBlock(
            "blueprint_workbench",
            BlueprintWorkbenchBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
    );

    /**
     * The item reuses the block's id and default item properties, so it is a plain placeable block
     * item with the default stack size.
     */
    public static final DeferredItem<BlockItem> BLUEPRINT_WORKBENCH_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("blueprint_workbench", BLUEPRINT_WORKBENCH, new net.minecraft.world.item.Item.Properties());

    /**
     * Each call passes only the id, and the helper derives the workstation type from that same
     * string. Renaming an id here without changing its switch case changes which type the block
     * gets.
     */
    public static final DeferredBlock<ArtisanWorkstationBlock> BUTCHER_WORKSTATION = registerArtisanWorkstation("butcher_workstation");
    public static final DeferredBlock<ArtisanWorkstationBlock> FIBER_WORKSTATION = registerArtisanWorkstation("fiber_workstation");
    public static final DeferredBlock<ArtisanWorkstationBlock> FISHING_WORKSTATION = registerArtisanWorkstation("fishing_workstation");
    public static final DeferredBlock<ArtisanWorkstationBlock> MINING_WORKSTATION = registerArtisanWorkstation("mining_workstation");
    public static final DeferredBlock<ArtisanWorkstationBlock> SMITHING_WORKSTATION = registerArtisanWorkstation("smithing_workstation");

    /**
     * Item ids repeat the block ids exactly; blocks and items live in separate registries, so the
     * same name is allowed in both.
     */
    public static final DeferredItem<BlockItem> BUTCHER_WORKSTATION_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("butcher_workstation", BUTCHER_WORKSTATION, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> FIBER_WORKSTATION_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("fiber_workstation", FIBER_WORKSTATION, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> FISHING_WORKSTATION_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("fishing_workstation", FISHING_WORKSTATION, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> MINING_WORKSTATION_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("mining_workstation", MINING_WORKSTATION, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> SMITHING_WORKSTATION_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("smithing_workstation", SMITHING_WORKSTATION, new net.minecraft.world.item.Item.Properties());

    /**
     * Arguments are map colour, destroy time and explosion resistance. Each deepslate variant
     * takes 0.5 more of both values than its stone form; for blackiron, 4.5/5.5 becomes 5.0/6.0.
     */
    public static final DeferredBlock<Block> BLACKIRON_ORE = registerOre("blackiron_ore", MapColor.COLOR_GRAY, 4.5f, 5.5f);
    public static final DeferredBlock<Block> DEEPSLATE_BLACKIRON_ORE = registerOre("deepslate_blackiron_ore", MapColor.DEEPSLATE, 5.0f, 6.0f);
    public static final DeferredBlock<Block> SUNFIRE_CRYSTAL_ORE = registerOre("sunfire_crystal_ore", MapColor.COLOR_ORANGE, 4.0f, 5.0f);
    public static final DeferredBlock<Block> DEEPSLATE_SUNFIRE_CRYSTAL_ORE = registerOre("deepslate_sunfire_crystal_ore", MapColor.DEEPSLATE, 4.5f, 5.5f);
    public static final DeferredBlock<Block> BINDERSTONE_ORE = registerOre("binderstone_ore", MapColor.COLOR_LIGHT_BLUE, 4.0f, 5.0f);
    public static final DeferredBlock<Block> DEEPSLATE_BINDERSTONE_ORE = registerOre("deepslate_binderstone_ore", MapColor.DEEPSLATE, 4.5f, 5.5f);

    public static final DeferredItem<BlockItem> BLACKIRON_ORE_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("blackiron_ore", BLACKIRON_ORE, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> DEEPSLATE_BLACKIRON_ORE_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("deepslate_blackiron_ore", DEEPSLATE_BLACKIRON_ORE, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> SUNFIRE_CRYSTAL_ORE_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("sunfire_crystal_ore", SUNFIRE_CRYSTAL_ORE, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> DEEPSLATE_SUNFIRE_CRYSTAL_ORE_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("deepslate_sunfire_crystal_ore", DEEPSLATE_SUNFIRE_CRYSTAL_ORE, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> BINDERSTONE_ORE_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("binderstone_ore", BINDERSTONE_ORE, new net.minecraft.world.item.Item.Properties());
    public static final DeferredItem<BlockItem> DEEPSLATE_BINDERSTONE_ORE_ITEM =
            BlueprintMod.ITEMS.registerSimpleBlockItem("deepslate_binderstone_ore", DEEPSLATE_BINDERSTONE_ORE, new net.minecraft.world.item.Item.Properties());

    /**
     * Builds a workstation block whose type is chosen by matching the id string. For example,
     * "mining_workstation" yields MINING. Both "fiber_workstation" and any id outside the four
     * named cases fall to the default, FIBER.
     */
    private static DeferredBlock<ArtisanWorkstationBlock> registerArtisanWorkstation(String name) {
        return BLOCKS.registerBlock(name,
                properties -> new ArtisanWorkstationBlock(properties, switch (name) {
                    case "butcher_workstation" -> ArtisanWorkstationType.BUTCHER;
                    case "mining_workstation" -> ArtisanWorkstationType.MINING;
                    case "fishing_workstation" -> ArtisanWorkstationType.FISHING;
                    case "smithing_workstation" -> ArtisanWorkstationType.SMITHING;
                    default -> ArtisanWorkstationType.FIBER;
                }),
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.WOOD)
                        .strength(2.5f, 3.0f)
                        .sound(SoundType.WOOD));
    }

    /**
     * Each ore is a plain Block with stone sounds and needs the correct tool for drops. Only the
     * colour and the two strength values vary between ores.
     */
    private static DeferredBlock<Block> registerOre(String name, MapColor mapColor, float destroyTime, float explosionResistance) {
        return BLOCKS.registerBlock(name, Block::new, BlockBehaviour.Properties.of()
                .mapColor(mapColor)
                .strength(destroyTime, explosionResistance)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops());
    }
}
