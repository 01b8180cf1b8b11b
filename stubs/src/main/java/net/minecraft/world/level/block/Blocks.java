// Stand-in for Minecraft's Blocks, written for this project's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** Only the vanilla blocks the code names, registered as minecraft:<name>. */
public class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    public static final Block STONE = stone("stone", MapColor.STONE, 1.5F, 6.0F);
    /**
     * Granite is stone-coloured here; Minecraft gives granite the dirt map colour.
     */
    public static final Block GRANITE = stone("granite", MapColor.STONE, 1.5F, 6.0F);
    public static final Block ANDESITE = stone("andesite", MapColor.STONE, 1.5F, 6.0F);
    public static final Block POLISHED_ANDESITE = stone("polished_andesite", MapColor.STONE, 1.5F, 6.0F);
    public static final Block COBBLESTONE = stone("cobblestone", MapColor.STONE, 2.0F, 6.0F);
    public static final Block STONE_BRICKS = stone("stone_bricks", MapColor.STONE, 1.5F, 6.0F);
    /**
     * Deepslate and the deepslate ores keep the default stone sound here, unlike Minecraft, which
     * gives them the deepslate sound.
     */
    public static final Block DEEPSLATE = stone("deepslate", MapColor.DEEPSLATE, 3.0F, 6.0F);
    /**
     * Tuff is stone-coloured here; Minecraft gives it the gray terracotta colour.
     */
    public static final Block TUFF = stone("tuff", MapColor.STONE, 1.5F, 6.0F);
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F));
    public static final Block COAL_ORE = stone("coal_ore", MapColor.STONE, 3.0F, 3.0F);
    public static final Block IRON_ORE = stone("iron_ore", MapColor.STONE, 3.0F, 3.0F);
    public static final Block COPPER_ORE = stone("copper_ore", MapColor.STONE, 3.0F, 3.0F);
    public static final Block GOLD_ORE = stone("gold_ore", MapColor.STONE, 3.0F, 3.0F);
    public static final Block REDSTONE_ORE = stone("redstone_ore", MapColor.STONE, 3.0F, 3.0F);
    public static final Block LAPIS_ORE = stone("lapis_ore", MapColor.STONE, 3.0F, 3.0F);
    public static final Block EMERALD_ORE = stone("emerald_ore", MapColor.STONE, 3.0F, 3.0F);
    public static final Block DEEPSLATE_IRON_ORE = stone("deepslate_iron_ore", MapColor.DEEPSLATE, 4.5F, 3.0F);
    public static final Block DEEPSLATE_COPPER_ORE = stone("deepslate_copper_ore", MapColor.DEEPSLATE, 4.5F, 3.0F);
    public static final Block DEEPSLATE_GOLD_ORE = stone("deepslate_gold_ore", MapColor.DEEPSLATE, 4.5F, 3.0F);
    public static final Block DEEPSLATE_DIAMOND_ORE = stone("deepslate_diamond_ore", MapColor.DEEPSLATE, 4.5F, 3.0F);
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block OAK_LOG = register("oak_log", BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD));
    /**
     * Glowstone gives no light here; in Minecraft it emits light level 15.
     */
    public static final Block GLOWSTONE = register("glowstone", BlockBehaviour.Properties.of().strength(0.3F).sound(SoundType.GLASS));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(0.3F).sound(SoundType.GLASS));
    /**
     * A plain Block here; Minecraft's torch emits light level 14 and has no collision.
     */
    public static final Block TORCH = register("torch", BlockBehaviour.Properties.of().instabreak().sound(SoundType.WOOD));

    private static Block stone(String name, MapColor color, float destroyTime, float explosionResistance) {
        return register(name, BlockBehaviour.Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(destroyTime, explosionResistance));
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties));
    }
}
