// Stand-in for Pufferfish's Skills' Experience, written for this project's callers.
package net.puffish.skillsmod.api;

import net.minecraft.server.level.ServerPlayer;

public final class Experience {
    private final Category category;

    Experience(Category category) {
        this.category = category;
    }

    // The one level curve: going from level n-1 to n needs 100 * n more experience.
    private static int experienceForLevel(int level) {
        return 50 * level * (level + 1);
    }

    public int getTotal(ServerPlayer player) {
        return category.data(player.getUUID()).experience;
    }

    // A locked category earns nothing.
    public void addTotal(ServerPlayer player, int amount) {
        Category.PlayerData data = category.data(player.getUUID());
        if (data.unlocked) {
            data.experience = Math.max(0, data.experience + amount);
        }
    }

    public int getLevel(ServerPlayer player) {
        int total = getTotal(player);
        int level = 0;
        while (total >= experienceForLevel(level + 1)) {
            level++;
        }
        return level;
    }
}
