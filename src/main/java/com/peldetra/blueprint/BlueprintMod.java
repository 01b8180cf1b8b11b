/*
 * Registers the items declared here and wires the mod's event handlers into NeoForge when the
 * loader builds this entry class. All items go into one deferred item register. Most are made by a
 * shared factory that picks food, medical or plain behaviour from the registry name, and those are
 * also collected in a list that other code reads through a read-only view. Static initialisers run
 * top to bottom, so the register and the list must exist before the first registration call. The
 * constructor attaches the registers to the mod bus and adds game listeners, with the optional and
 * client-only hooks added only under a condition.
 */
package com.peldetra.blueprint;

import com.peldetra.blueprint.client.BlueprintClient;
import com.peldetra.blueprint.combat.CombatExperienceHandler;
import com.peldetra.blueprint.combat.DeathPenaltyHandler;
import com.peldetra.blueprint.combat.ProfessionSkillEffectHandler;
import com.peldetra.blueprint.combat.ProfessionWeaponRestrictionHandler;
import com.peldetra.blueprint.command.BlueprintCommands;
import com.peldetra.blueprint.item.BlueprintScrollItem;
import com.peldetra.blueprint.item.FatigueReliefPotionItem;
import com.peldetra.blueprint.item.FoodConsumableItem;
import com.peldetra.blueprint.item.MedicalConsumableItem;
import com.peldetra.blueprint.item.ResetPotionItem;
import com.peldetra.blueprint.mine.MineEntranceHandler;
import com.peldetra.blueprint.mine.MineInstanceManager;
import com.peldetra.blueprint.network.ModPayloads;
import com.peldetra.blueprint.player.ProfessionProgressionManager;
import com.peldetra.blueprint.player.ProfessionSyncHandler;
import com.peldetra.blueprint.recipe.BlueprintRarity;
import com.peldetra.blueprint.registry.ModBlockEntities;
import com.peldetra.blueprint.registry.ModBlocks;
import com.peldetra.blueprint.registry.ModCreativeTabs;
import com.peldetra.blueprint.registry.ModMenus;
import com.peldetra.blueprint.shop.ShopNpcInteractionHandler;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.UseAnim;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The loader finds this class by the mod id in the annotation and calls the constructor with the
 * mod's own event bus and container. The id must match the one in the mod metadata.
 */
@Mod(BlueprintMod.MODID)
public class BlueprintMod {
    /**
     * Also the namespace of every registry name below, so "jerky" becomes "blueprint:jerky".
     */
    public static final String MODID = "blueprint";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds only suppliers until ITEMS.register(modEventBus) runs in the constructor. The Item
     * objects are built later, when NeoForge fires the item registration event, so a DeferredItem
     * here cannot be resolved before then.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    /**
     * Must be declared before the first registerSimpleItem call below. Static fields initialise in
     * source order, so if it were declared later it would still be null when registerSimpleItem
     * adds to it, and class initialisation would fail. It collects only items made through
     * registerSimpleItem, not the ones registered directly with ITEMS.register.
     */
    private static final List<DeferredItem<Item>> SIMPLE_ITEMS = new ArrayList<>();

    /**
     * The six scroll fields differ only in the rarity passed in. Each supplier builds its
     * BlueprintScrollItem with default properties when registration fires.
     */
    public static final DeferredItem<Item> COMMON_BLUEPRINT_SCROLL = ITEMS.register("common_blueprint_scroll",
            () -> new BlueprintScrollItem(BlueprintRarity.COMMON, new Item.Properties()));
    public static final DeferredItem<Item> RARE_BLUEPRINT_SCROLL = ITEMS.register("rare_blueprint_scroll",
            () -> new BlueprintScrollItem(BlueprintRarity.RARE, new Item.Properties()));
    public static final DeferredItem<Item> EPIC_BLUEPRINT_SCROLL = ITEMS.register("epic_blueprint_scroll",
            () -> new BlueprintScrollItem(BlueprintRarity.EPIC, new Item.Properties()));
    public static final DeferredItem<Item> LEGENDARY_BLUEPRINT_SCROLL = ITEMS.register("legendary_blueprint_scroll",
            () -> new BlueprintScrollItem(BlueprintRarity.LEGENDARY, new Item.Properties()));
    public static final DeferredItem<Item> MYTHIC_BLUEPRINT_SCROLL = ITEMS.register("mythic_blueprint_scroll",
            () -> new BlueprintScrollItem(BlueprintRarity.MYTHIC, new Item.Properties()));
    public static final DeferredItem<Item> ABYSSAL_BLUEPRINT_SCROLL = ITEMS.register("abyssal_blueprint_scroll",
            () -> new BlueprintScrollItem(BlueprintRarity.ABYSSAL, new Item.Properties()));
    /**
     * Both potions cap their stacks at 16 instead of the default 64 of plain Item.Properties.
     */
    public static final DeferredItem<Item> FATIGUE_RELIEF_POTION = ITEMS.register("fatigue_relief_potion",
            () -> new FatigueReliefPotionItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> RESET_POTION = ITEMS.register("reset_potion",
            () -> new ResetPotionItem(new Item.Properties().stacksTo(16)));
    /**
     * These fragment and token items are plain Items registered straight on ITEMS, so they are
     * absent from getSimpleItems().
     */
    public static final DeferredItem<Item> ANCIENT_RELIC_FRAGMENT = ITEMS.register("ancient_relic_fragment",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BATTLEFIELD_FRAGMENT = ITEMS.register("battlefield_fragment",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BLOOD_SHARD = ITEMS.register("blood_shard",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BROKEN_CREST = ITEMS.register("broken_crest",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CONQUEROR_MARK = ITEMS.register("conqueror_mark",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> KNIGHT_SEAL = ITEMS.register("knight_seal",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> RUNE_FRAGMENT = ITEMS.register("rune_fragment",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> STEEL_SHARD = ITEMS.register("steel_shard",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> WAR_COIN = ITEMS.register("war_coin",
            () -> new Item(new Item.Properties()));
    /**
     * Each call registers the name and appends the holder to SIMPLE_ITEMS. The list therefore
     * starts with these fields in declaration order and ends with the names from the static block.
     * The supplier defers to createSimpleItem, so dried_rations gets its food behaviour from the
     * switch below, not from this line.
     */
    public static final DeferredItem<Item> DRIED_RATIONS = registerSimpleItem("dried_rations");
    public static final DeferredItem<Item> BASIC_BANDAGE = registerSimpleItem("basic_bandage");
    public static final DeferredItem<Item> ANIMAL_FEED = registerSimpleItem("animal_feed");
    public static final DeferredItem<Item> SALTED_INGREDIENTS = registerSimpleItem("salted_ingredients");
    public static final DeferredItem<Item> COARSE_LEATHER_STRIP = registerSimpleItem("coarse_leather_strip");
    public static final DeferredItem<Item> CRUDE_PLANT_OIL = registerSimpleItem("crude_plant_oil");
    public static final DeferredItem<Item> SMOKED_PRESERVES = registerSimpleItem("smoked_preserves");

    public static final DeferredItem<Item> HERB_EXTRACT = registerSimpleItem("herb_extract");
    public static final DeferredItem<Item> FIBER_BUNDLE = registerSimpleItem("fiber_bundle");
    public static final DeferredItem<Item> FERMENTED_GRAIN_BREAD = registerSimpleItem("fermented_grain_bread");
    public static final DeferredItem<Item> FISH_OIL = registerSimpleItem("fish_oil");
    public static final DeferredItem<Item> PRESERVED_SEAWEED = registerSimpleItem("preserved_seaweed");
    public static final DeferredItem<Item> SMOKED_FISH = registerSimpleItem("smoked_fish");
    public static final DeferredItem<Item> JERKY = registerSimpleItem("jerky"); // 肉干
    public static final DeferredItem<Item> CHEESE_WEDGE = registerSimpleItem("cheese_wedge"); // 奶酪
    public static final DeferredItem<Item> SINEW_BUNDLE = registerSimpleItem("sinew_bundle"); // 筋束


    /**
     * tallow_salve matches a medical case in the switch. grindstone, metal_powder and
     * alloy_ore_bloom fall through to the default plain Item.
     */
    public static final DeferredItem<Item> TALLOW_SALVE = registerSimpleItem("tallow_salve");
    public static final DeferredItem<Item> GRINDSTONE = registerSimpleItem("grindstone");
    public static final DeferredItem<Item> METAL_POWDER = registerSimpleItem("metal_powder");
    public static final DeferredItem<Item> ALLOY_ORE_BLOOM = registerSimpleItem("alloy_ore_bloom");
    // 装备强化材料
    public static final DeferredItem<Item> ARMOR_PLATE_MATERIAL = registerSimpleItem("armor_plate_material");

    // RPG 制作材料
    public static final DeferredItem<Item> RPG_WEAPON_FRAME = registerSimpleItem("rpg_weapon_frame");
    public static final DeferredItem<Item> RPG_ARCANE_CATALYST = registerSimpleItem("rpg_arcane_catalyst");
    public static final DeferredItem<Item> RPG_FIELD_KIT = registerSimpleItem("rpg_field_kit");

    public static final DeferredItem<Item> RAW_BLACKIRON = registerSimpleItem("raw_blackiron");
    public static final DeferredItem<Item> BLACKIRON_INGOT = registerSimpleItem("blackiron_ingot");

    public static final DeferredItem<Item> SUNFIRE_CRYSTAL = registerSimpleItem("sunfire_crystal");
    public static final DeferredItem<Item> BINDERSTONE_CHUNK = registerSimpleItem("binderstone_chunk");

    // 无需单独字段的普通材料
    static {
        // These names need no field of their own. They are registered after every field above,
        // because the static block follows the fields in the source. A few of them still match a
        // case in createSimpleItem and get food or medical behaviour: bandage, long_term_rations,
        // sailor_dry_rations, concentrated_herbal_extract, waterproof_ointment and
        // field_emergency_kit. Each name must be unique across ITEMS, because a repeated name
        // makes the register reject it.
        registerSimpleItems("cloth", "herb", "flax_fiber", "plant_oil", "resin_extract", "herb_concentrate",
                "reinforced_cloth", "waterproof_cloth", "refined_plant_oil", "hardened_resin", "painkilling_herb_juice",
                "bandage", "resin_coated_fabric", "concentrated_herbal_extract", "field_emergency_kit",
                "long_term_rations", "enhanced_fiber", "dried_kelp", "fish_scales", "salted_fish_meat",
                "shell_lime_powder", "refined_fish_oil", "treated_fish_leather", "pearl_fragment", "sailor_dry_rations",
                "marine_adhesive_gel", "waterproof_ointment", "deep_sea_pearl_core", "coral_composite",
                "nautical_waterproof_coating", "thick_hide", "tanned_leather", "horn_shard", "bone_powder",
                "reinforced_leather_strap", "hardened_leather_plate", "adhesive", "saddle_leather",
                "refined_horn_plate", "reinforced_leather_shell", "wrought_iron_plate", "casting_metal_ingot",
                "refined_metal_fragment", "smelting_catalyst_stone", "reinforced_plating", "steel_ingot",
                "cannon_barrel", "high_purity_alloy_steel", "high_purity_alloy_material", "explosive_catalyst_powder",
                "blacksteel_alloy", "reinforced_armor_plate", "crude_steel_shard", "wrought_iron_rod", "blade_blank",
                "shield_rim", "weapon_handle", "basic_hinge_parts", "iron_nail_bundle", "rivet_bundle",
                "refined_steel_shard", "armor_iron_plate", "chainmesh_bundle", "weapon_steel_rod",
                "precision_gear_parts", "pulley_metal_axle", "launcher_frame", "helmet_reinforcement",
                "chestplate_reinforcement", "gauntlet_joint", "greave_support", "ship_iron_reinforcement",
                "hull_reinforcement_rivet", "mana_conductive_metal_shard", "cannon_barrel_reinforcement",
                "shock_absorbing_alloy", "precision_clockwork", "heavy_rotation_axle", "shield_reinforcement",
                "sword_core", "heavy_armor_binding_plate", "ship_keel_reinforcement", "starsteel_ingot",
                "abyss_plated_steel", "rune_engraved_plate", "blessed_armament_material", "mana_circulation_conduit",
                "elite_knight_armor_material", "royal_armament_frame");
    }

    /**
     * Attaching each deferred register to the mod event bus is what makes its suppliers run during
     * registration. Without these calls the holders declared above would never resolve.
     */
    public BlueprintMod(IEventBus modEventBus, ModContainer modContainer) {
        ITEMS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        // Shops load lazily on first use, after the items they name are registered.

        modEventBus.addListener(ModPayloads::register);
        // Game events such as commands, deaths, ticks, interactions and logins go to
        // NeoForge.EVENT_BUS. Payload and screen registration are lifecycle events and go on the
        // mod bus instead. Several classes listen to the same event type; for example, three
        // separate methods handle living deaths, and each is added as its own listener.
        NeoForge.EVENT_BUS.addListener(BlueprintCommands::register);
        NeoForge.EVENT_BUS.addListener(CombatExperienceHandler::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(DeathPenaltyHandler::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(DeathPenaltyHandler::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(DeathPenaltyHandler::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(ProfessionProgressionManager::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ProfessionSkillEffectHandler::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ProfessionSkillEffectHandler::onLivingIncomingDamage);
        NeoForge.EVENT_BUS.addListener(ProfessionSkillEffectHandler::onLivingDamagePost);
        NeoForge.EVENT_BUS.addListener(ProfessionSkillEffectHandler::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(ProfessionWeaponRestrictionHandler::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(ProfessionWeaponRestrictionHandler::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(ProfessionWeaponRestrictionHandler::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(ProfessionWeaponRestrictionHandler::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(ProfessionWeaponRestrictionHandler::onEntityInteractSpecific);
        NeoForge.EVENT_BUS.addListener(ShopNpcInteractionHandler::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(ShopNpcInteractionHandler::onEntityInteractSpecific);
        NeoForge.EVENT_BUS.addListener(ProfessionWeaponRestrictionHandler::onItemUseStart);
        NeoForge.EVENT_BUS.addListener(ProfessionSyncHandler::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(ProfessionSyncHandler::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(ProfessionSyncHandler::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(MineEntranceHandler::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(MineInstanceManager::onServerTick);

        // The spell_engine restriction is set up only when a mod with that id is loaded.
        if (ModList.get().isLoaded("spell_engine")) {
            ProfessionWeaponRestrictionHandler.registerSpellEngineRestriction();
        }

        // Screen registration and the client tick listener are added only on the physical client.
        // A dedicated server skips this branch, so these listeners are never added there.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(BlueprintClient::registerScreens);
            NeoForge.EVENT_BUS.addListener(BlueprintClient::onClientTick);
        }
    }

    /**
     * The supplier captures the name, so createSimpleItem chooses the item's behaviour when the
     * registry event builds the item, not at class initialisation. Returns the same holder it
     * stores in SIMPLE_ITEMS.
     */
    private static DeferredItem<Item> registerSimpleItem(String name) {
        DeferredItem<Item> item = ITEMS.register(name, () -> createSimpleItem(name));
        SIMPLE_ITEMS.add(item);
        return item;
    }

    /**
     * Chooses behaviour by exact registry name. Any name not listed, including a misspelled one,
     * becomes a plain Item with default properties. For example, "jerky" yields a food item with
     * nutrition 5 and saturation modifier 0.75 that is not always edible and stacks to 64.
     */
    private static Item createSimpleItem(String name) {
        return switch (name) {
            // The ration-style foods pass alwaysEdible true and a stack size of 16. The other
            // foods use the two-argument overload.
            case "dried_rations" -> createFoodItem(4, 0.45f, true, 16);
            case "smoked_preserves" -> createFoodItem(6, 0.65f, true, 16);
            case "fermented_grain_bread" -> createFoodItem(5, 0.6f);
            case "preserved_seaweed" -> createFoodItem(3, 0.35f);
            case "smoked_fish" -> createFoodItem(6, 0.7f);
            case "jerky" -> createFoodItem(5, 0.75f);
            case "cheese_wedge" -> createFoodItem(4, 0.65f);
            case "long_term_rations" -> createFoodItem(10, 1.0f, true, 16);
            case "sailor_dry_rations" -> createFoodItem(8, 0.82f, true, 16);
            case "basic_bandage" -> createMedicalItem(2.0f, 60, 28, UseAnim.BRUSH);
            case "bandage" -> createMedicalItem(3.0f, 100, 28, UseAnim.BRUSH, new MobEffectInstance(MobEffects.REGENERATION, 60, 0));
            case "herb_extract" -> createMedicalItem(2.0f, 120, 24, UseAnim.DRINK, new MobEffectInstance(MobEffects.REGENERATION, 80, 0));
            case "concentrated_herbal_extract" -> createMedicalItem(4.0f, 180, 24, UseAnim.DRINK, new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
            case "tallow_salve" -> createMedicalItem(2.0f, 140, 26, UseAnim.BRUSH, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 0));
            case "waterproof_ointment" -> createMedicalItem(3.0f, 200, 26, UseAnim.BRUSH, new MobEffectInstance(MobEffects.WATER_BREATHING, 400, 0), new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 100, 0));
            case "field_emergency_kit" -> createMedicalItem(6.0f, 300, 32, UseAnim.BRUSH, new MobEffectInstance(MobEffects.REGENERATION, 120, 1), new MobEffectInstance(MobEffects.ABSORPTION, 400, 0));
            default -> new Item(new Item.Properties());
        };
    }

    /**
     * Defaults to not always edible and a stack size of 64, the vanilla maximum.
     */
    private static Item createFoodItem(int nutrition, float saturationModifier) {
        return createFoodItem(nutrition, saturationModifier, false, 64);
    }

    /**
     * The saturation modifier is not the final saturation. Vanilla's builder multiplies nutrition
     * by the modifier and by 2, so dried_rations with 4 and 0.45 restore 3.6 saturation.
     */
    private static Item createFoodItem(int nutrition, float saturationModifier, boolean alwaysEdible, int stackSize) {
        FoodProperties.Builder builder = new FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(saturationModifier);
        // Always-edible food can be eaten even when the hunger bar is full.
        if (alwaysEdible) {
            builder.alwaysEdible();
        }
        return new FoodConsumableItem(new Item.Properties().stacksTo(stackSize).food(builder.build()));
    }

    /**
     * Every medical item stacks to 16. The heal amount, cooldown, use time, animation and effects
     * are passed unchanged to MedicalConsumableItem.
     */
    private static Item createMedicalItem(float healAmount, int cooldownTicks, int useDuration, UseAnim useAnimation, MobEffectInstance... effects) {
        return new MedicalConsumableItem(new Item.Properties().stacksTo(16), healAmount, cooldownTicks, useDuration, useAnimation, effects);
    }

    /**
     * Registers in argument order, so the static block's names enter SIMPLE_ITEMS in the order
     * they are written.
     */
    private static void registerSimpleItems(String... names) {
        for (String name : names) {
            registerSimpleItem(name);
        }
    }

    /**
     * Returns a read-only view over the shared list rather than a copy, so callers see the same
     * holders but cannot add or remove entries. The list is fully filled during class
     * initialisation, but the items behind the holders exist only after registration has run.
     */
    public static List<DeferredItem<Item>> getSimpleItems() {
        return Collections.unmodifiableList(SIMPLE_ITEMS);
    }
}
