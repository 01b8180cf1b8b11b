// Stand-in for Minecraft's Items, written for this project's callers.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

/** Only the vanilla items the code and its data name, registered as minecraft:<name>. */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh",
            new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build())));
    /**
     * The sword and the mace are plain Items with durability here, unlike Minecraft's SwordItem
     * and MaceItem.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(Tiers.IRON.getUses())));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(15))));
    public static final Item MACE = register("mace", new Item(new Item.Properties().durability(500)));

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
