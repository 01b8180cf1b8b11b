// Stand-in for NeoForge's ModList, written for this project's callers.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Launcher hook: the mod ids present in this run. */
    public static void setLoadedMods(Collection<String> modIds) {
        INSTANCE.loaded.clear();
        INSTANCE.loaded.addAll(modIds);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
