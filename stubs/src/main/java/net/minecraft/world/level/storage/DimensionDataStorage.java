// Stand-in for Minecraft's DimensionDataStorage, written for this project's callers.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data of one level by name. The launcher may put saved tags into {@link #stored} before first use;
 * computeIfAbsent then loads from them through the factory's deserializer.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    public final Map<String, CompoundTag> stored = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        CompoundTag tag = stored.get(name);
        T created = tag != null ? factory.deserializer().apply(tag, net.minecraft.core.RegistryAccess.BUILT_IN) : factory.constructor().get();
        cache.put(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        return cache.containsKey(name) || stored.containsKey(name) ? computeIfAbsent(factory, name) : null;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public Map<String, SavedData> getAll() { return cache; }
}
