// Stand-in for Pufferfish's Skills' SkillsAPI, written for this project's callers.
package net.puffish.skillsmod.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class SkillsAPI {
    private static final Map<ResourceLocation, Category> CATEGORIES = new LinkedHashMap<>();

    private SkillsAPI() {
    }

    // There is no category config here: a category exists once it is first asked for.
    public static Optional<Category> getCategory(ResourceLocation categoryId) {
        return Optional.of(CATEGORIES.computeIfAbsent(categoryId, Category::new));
    }

    // Stand-in only: the whole state (every category, every player) as one tag, for the launcher.
    public static CompoundTag save() {
        ListTag list = new ListTag();
        CATEGORIES.values().forEach(category -> list.add(category.save()));
        CompoundTag tag = new CompoundTag();
        tag.put("categories", list);
        return tag;
    }

    public static void load(CompoundTag tag) {
        CATEGORIES.clear();
        for (Tag entry : tag.getList("categories", Tag.TAG_COMPOUND)) {
            if (entry instanceof CompoundTag categoryTag) {
                ResourceLocation id = ResourceLocation.parse(categoryTag.getString("id"));
                getCategory(id).orElseThrow().load(categoryTag);
            }
        }
    }
}
