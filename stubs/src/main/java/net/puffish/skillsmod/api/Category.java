// Stand-in for Pufferfish's Skills' Category, written for this project's callers.
package net.puffish.skillsmod.api;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Category {
    private final ResourceLocation id;
    private final Experience experience = new Experience(this);
    private final Map<String, Skill> skills = new HashMap<>();
    private final Map<UUID, PlayerData> players = new HashMap<>();

    Category(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Optional<Experience> getExperience() {
        // Always present in this stub. The public API returns an empty Optional for a category
        // that has no experience configured.
        return Optional.of(experience);
    }

    // Skills are not configured here either: any id names a skill of this category.
    public Optional<Skill> getSkill(String skillId) {
        return Optional.of(skills.computeIfAbsent(skillId, skill -> new Skill(this, skill)));
    }

    // Every unlocked skill costs one point.
    public int getSpentPoints(ServerPlayer player) {
        return data(player.getUUID()).skills.size();
    }

    // One point per level, plus the extra points (which may be negative).
    public int getPointsTotal(ServerPlayer player) {
        return experience.getLevel(player) + getExtraPoints(player);
    }

    int getPointsLeft(ServerPlayer player) {
        return getPointsTotal(player) - getSpentPoints(player);
    }

    public int getExtraPoints(ServerPlayer player) {
        return data(player.getUUID()).extraPoints;
    }

    public void setExtraPoints(ServerPlayer player, int count) {
        data(player.getUUID()).extraPoints = count;
    }

    public boolean isUnlocked(ServerPlayer player) {
        return data(player.getUUID()).unlocked;
    }

    public void lock(ServerPlayer player) {
        data(player.getUUID()).unlocked = false;
    }

    public void unlock(ServerPlayer player) {
        data(player.getUUID()).unlocked = true;
    }

    // Forgets experience, skills and extra points; the locked/unlocked flag stays.
    public void erase(ServerPlayer player) {
        PlayerData data = data(player.getUUID());
        data.experience = 0;
        data.extraPoints = 0;
        data.skills.clear();
    }

    PlayerData data(UUID playerId) {
        return players.computeIfAbsent(playerId, uuid -> new PlayerData());
    }

    CompoundTag save() {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            PlayerData data = entry.getValue();
            CompoundTag tag = new CompoundTag();
            tag.putUUID("player", entry.getKey());
            tag.putInt("experience", data.experience);
            tag.putInt("extra_points", data.extraPoints);
            tag.putBoolean("unlocked", data.unlocked);
            ListTag skillList = new ListTag();
            for (String skill : data.skills) {
                CompoundTag skillTag = new CompoundTag();
                skillTag.putString("id", skill);
                skillList.add(skillTag);
            }
            tag.put("skills", skillList);
            list.add(tag);
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.put("players", list);
        return tag;
    }

    void load(CompoundTag tag) {
        players.clear();
        for (Tag entry : tag.getList("players", Tag.TAG_COMPOUND)) {
            if (!(entry instanceof CompoundTag playerTag) || !playerTag.hasUUID("player")) {
                continue;
            }
            PlayerData data = data(playerTag.getUUID("player"));
            data.experience = playerTag.getInt("experience");
            data.extraPoints = playerTag.getInt("extra_points");
            data.unlocked = playerTag.getBoolean("unlocked");
            for (Tag skill : playerTag.getList("skills", Tag.TAG_COMPOUND)) {
                if (skill instanceof CompoundTag skillTag) {
                    data.skills.add(skillTag.getString("id"));
                }
            }
        }
    }

    static final class PlayerData {
        int experience;
        int extraPoints;
        // A category starts unlocked; professions lock the others by command.
        boolean unlocked = true;
        final Set<String> skills = new LinkedHashSet<>();
    }
}
