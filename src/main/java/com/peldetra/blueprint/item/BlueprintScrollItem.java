/*
 * A blueprint scroll item that keeps its whole recipe in the stack's custom data, under one nested
 * compound. createStack picks the scroll item matching the definition's rarity and encodes the
 * definition with toTag. getDefinition decodes it, checks the ids and materials, and returns empty
 * for anything it cannot rebuild. getName and appendHoverText decode the definition again on every
 * call. When a stack holds no usable definition, getName falls back to the plain item name
 * coloured by the item's base rarity. The key strings form the stored layout, so changing one
 * leaves data already written under the old key unread.
 */
package com.peldetra.blueprint.item;

import com.peldetra.blueprint.BlueprintMod;
import com.peldetra.blueprint.recipe.BlueprintRarity;
import com.peldetra.blueprint.recipe.BlueprintRecipeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class BlueprintScrollItem extends Item {
    private static final String DATA_ROOT = "blueprint_definition";
    private static final String KEY_BLUEPRINT_ID = "blueprint_id";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_RARITY = "rarity";
    private static final String KEY_RESULT_ITEM = "result_item";
    private static final String KEY_REQUIRED_SKILL = "required_smithing_skill";
    private static final String KEY_REQUIRED_FATIGUE = "required_fatigue";
    private static final String KEY_CRAFT_TIME = "craft_time_ticks";
    private static final String KEY_SKILL_SOURCE = "skill_source";
    private static final String KEY_PUFFISH_CATEGORY = "puffish_category";
    private static final String KEY_MATERIALS = "materials";
    private static final String KEY_ITEM = "item";
    private static final String KEY_COUNT = "count";

    /**
     * Rarity fixed for each registered scroll item. In this class it only colours the name of a
     * stack that carries no definition.
     */
    private final BlueprintRarity baseRarity;

    public BlueprintScrollItem(BlueprintRarity baseRarity, Properties properties) {
        // Caps the scroll stack size at 16 by setting stacksTo on the properties passed in.
        super(properties.stacksTo(16));
        this.baseRarity = baseRarity;
    }

    public BlueprintRarity getBaseRarity() {
        return this.baseRarity;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The colour comes from the stored definition's rarity, not from baseRarity, so stored
        // data alone decides how a decoded stack looks.
        Optional<BlueprintRecipeDefinition> definition = getDefinition(stack);
        if (definition.isPresent()) {
            MutableComponent name = createDisplayName(definition.get());
            return name.withStyle(definition.get().rarity().textColor());
        }

        return super.getName(stack).copy().withStyle(this.baseRarity.textColor());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        Optional<BlueprintRecipeDefinition> definition = getDefinition(stack);
        // Extra lines appear only for stacks with a readable definition. The rarity line's key is
        // built from the rarity id, so a rarity whose id is x uses tooltip.blueprint.rarity.x.
        if (definition.isPresent()) {
            BlueprintRecipeDefinition recipe = definition.get();
            tooltipComponents.add(Component.translatable(
                    "tooltip.blueprint.rarity",
                    Component.translatable("tooltip.blueprint.rarity." + recipe.rarity().id())
            ).withStyle(recipe.rarity().textColor()));
            tooltipComponents.add(Component.translatable(
                    "tooltip.blueprint.result",
                    recipe.createResultStack().getHoverName()
            ));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * True only when the stored data also decodes, so a scroll whose data is missing or rejected
     * is not treated as a blueprint.
     */
    public static boolean isBlueprintStack(ItemStack stack) {
        return stack.getItem() instanceof BlueprintScrollItem && getDefinition(stack).isPresent();
    }

    /**
     * Picks the first usable name. It uses the result item's hover name plus the translated
     * suffix, then the stored displayName if it is not blank, then a generic scroll name. The
     * second choice is reached only when createResultStack returns an empty stack.
     */
    public static MutableComponent createDisplayName(BlueprintRecipeDefinition definition) {
        ItemStack result = definition.createResultStack();
        if (!result.isEmpty()) {
            return Component.empty()
                    .append(result.getHoverName().copy())
                    .append(Component.literal(" "))
                    .append(Component.translatable("item.blueprint.blueprint_suffix"));
        }

        if (definition.displayName() != null && !definition.displayName().isBlank()) {
            return Component.literal(definition.displayName());
        }

        return Component.translatable("item.blueprint.common_blueprint_scroll");
    }

    /**
     * A count below 1 is raised to 1, so 0 or -5 both give a single scroll. The switch expression
     * has no default branch, so every rarity constant must have a case or the code does not
     * compile.
     */
    public static ItemStack createStack(BlueprintRecipeDefinition definition, int count) {
        Item scrollItem = switch (definition.rarity()) {
            case COMMON -> BlueprintMod.COMMON_BLUEPRINT_SCROLL.get();
            case RARE -> BlueprintMod.RARE_BLUEPRINT_SCROLL.get();
            case EPIC -> BlueprintMod.EPIC_BLUEPRINT_SCROLL.get();
            case LEGENDARY -> BlueprintMod.LEGENDARY_BLUEPRINT_SCROLL.get();
            case MYTHIC -> BlueprintMod.MYTHIC_BLUEPRINT_SCROLL.get();
            case ABYSSAL -> BlueprintMod.ABYSSAL_BLUEPRINT_SCROLL.get();
        };

        ItemStack stack = new ItemStack(scrollItem, Math.max(count, 1));
        // Sets the stack's custom data to the encoded definition.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(toTag(definition)));
        return stack;
    }

    public static Optional<BlueprintRecipeDefinition> getDefinition(ItemStack stack) {
        if (!(stack.getItem() instanceof BlueprintScrollItem)) {
            return Optional.empty();
        }

        // copyTag returns a copy, so reading here leaves the stack's stored data untouched.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = customData.copyTag();
        if (!root.contains(DATA_ROOT, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }

        CompoundTag tag = root.getCompound(DATA_ROOT);
        // An id that ResourceLocation.parse rejects comes back as null. If either the blueprint id
        // or the result id is null, the whole stack is rejected.
        ResourceLocation id = parseId(tag.getString(KEY_BLUEPRINT_ID));
        ResourceLocation resultItemId = parseId(tag.getString(KEY_RESULT_ITEM));
        if (id == null || resultItemId == null) {
            return Optional.empty();
        }

        // Entries whose item id does not parse, or whose count is 0 or less, are dropped. If no
        // entries remain, the definition is rejected, so every decoded blueprint has at least one
        // material.
        ListTag materialsTag = tag.getList(KEY_MATERIALS, Tag.TAG_COMPOUND);
        List<BlueprintRecipeDefinition.MaterialRequirement> materials = new ArrayList<>();
        for (Tag entry : materialsTag) {
            if (entry instanceof CompoundTag materialTag) {
                ResourceLocation itemId = parseId(materialTag.getString(KEY_ITEM));
                int count = materialTag.getInt(KEY_COUNT);
                if (itemId != null && count > 0) {
                    materials.add(new BlueprintRecipeDefinition.MaterialRequirement(itemId, count));
                }
            }
        }

        if (materials.isEmpty()) {
            return Optional.empty();
        }

        // Numbers are clamped on read: skill and fatigue to at least 0 and craft time to at least
        // 1 tick, so a stored craft time of 0 becomes 1. A missing skill source defaults to
        // "puffish_skills". A missing or unparseable category becomes null.
        return Optional.of(new BlueprintRecipeDefinition(
                id,
                tag.getString(KEY_DISPLAY_NAME),
                BlueprintRarity.fromString(tag.getString(KEY_RARITY)),
                resultItemId,
                materials,
                Math.max(tag.getInt(KEY_REQUIRED_SKILL), 0),
                Math.max(tag.getInt(KEY_REQUIRED_FATIGUE), 0),
                Math.max(tag.getInt(KEY_CRAFT_TIME), 1),
                tag.contains(KEY_SKILL_SOURCE, Tag.TAG_STRING) ? tag.getString(KEY_SKILL_SOURCE) : "puffish_skills",
                tag.contains(KEY_PUFFISH_CATEGORY, Tag.TAG_STRING) ? parseId(tag.getString(KEY_PUFFISH_CATEGORY)) : null
        ));
    }

    /**
     * Writes the exact layout that getDefinition reads back. Values are stored as given, and
     * clamping happens only when they are read.
     */
    private static CompoundTag toTag(BlueprintRecipeDefinition definition) {
        CompoundTag root = new CompoundTag();
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY_BLUEPRINT_ID, definition.id().toString());
        tag.putString(KEY_DISPLAY_NAME, definition.displayName());
        tag.putString(KEY_RARITY, definition.rarity().id());
        tag.putString(KEY_RESULT_ITEM, definition.resultItemId().toString());
        tag.putInt(KEY_REQUIRED_SKILL, definition.requiredSmithingSkill());
        tag.putInt(KEY_REQUIRED_FATIGUE, definition.requiredFatigue());
        tag.putInt(KEY_CRAFT_TIME, definition.craftTimeTicks());
        tag.putString(KEY_SKILL_SOURCE, definition.skillSource());
        // Omitted when null; getDefinition then reads the missing key back as null.
        if (definition.puffishCategory() != null) {
            tag.putString(KEY_PUFFISH_CATEGORY, definition.puffishCategory().toString());
        }

        // Materials keep their list order and counts as given. Entries that cannot be used are
        // dropped only when the data is read back.
        ListTag materials = new ListTag();
        for (BlueprintRecipeDefinition.MaterialRequirement requirement : definition.materials()) {
            CompoundTag materialTag = new CompoundTag();
            materialTag.putString(KEY_ITEM, requirement.itemId().toString());
            materialTag.putInt(KEY_COUNT, requirement.count());
            materials.add(materialTag);
        }
        tag.put(KEY_MATERIALS, materials);

        root.put(DATA_ROOT, tag);
        return root;
    }

    /**
     * Returns null instead of throwing for any text that ResourceLocation.parse rejects, so
     * callers treat a bad id like a missing one.
     */
    private static ResourceLocation parseId(String raw) {
        try {
            return ResourceLocation.parse(raw);
        } catch (Exception ignored) {
            return null;
        }
    }
}
