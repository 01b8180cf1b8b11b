// Stand-in for factionwar's FactionWarSavedData, written for this project's callers.
package com.peldetra.factionwar.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

// Per-player money, kept in the overworld's data storage.
public final class FactionWarSavedData extends SavedData {
    private static final String DATA_NAME = "factionwar";

    private final Map<UUID, Integer> balances = new HashMap<>();

    public static FactionWarSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FactionWarSavedData::new, FactionWarSavedData::load),
                DATA_NAME
        );
    }

    public static FactionWarSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        FactionWarSavedData data = new FactionWarSavedData();
        for (Tag entry : tag.getList("balances", Tag.TAG_COMPOUND)) {
            if (entry instanceof CompoundTag balanceTag && balanceTag.hasUUID("player")) {
                data.balances.put(balanceTag.getUUID("player"), balanceTag.getInt("balance"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        balances.forEach((player, balance) -> {
            CompoundTag balanceTag = new CompoundTag();
            balanceTag.putUUID("player", player);
            balanceTag.putInt("balance", balance);
            list.add(balanceTag);
        });
        tag.put("balances", list);
        return tag;
    }

    public int getBalance(UUID player) {
        return balances.getOrDefault(player, 0);
    }

    public void addBalance(UUID player, int amount) {
        balances.merge(player, amount, Integer::sum);
        setDirty();
    }

    // Takes the amount only when the balance covers it.
    public boolean tryWithdraw(UUID player, int amount) {
        int balance = getBalance(player);
        if (balance < amount) {
            return false;
        }
        balances.put(player, balance - amount);
        setDirty();
        return true;
    }
}
