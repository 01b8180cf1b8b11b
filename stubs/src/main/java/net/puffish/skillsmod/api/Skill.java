// Stand-in for Pufferfish's Skills' Skill, written for this project's callers.
package net.puffish.skillsmod.api;

import net.minecraft.server.level.ServerPlayer;

public final class Skill {
    public enum State {
        LOCKED,
        AVAILABLE,
        UNLOCKED
    }

    private final Category category;
    private final String id;

    Skill(Category category, String id) {
        this.category = category;
        this.id = id;
    }

    // AVAILABLE: not yet unlocked, category unlocked and a point left to spend.
    public State getState(ServerPlayer player) {
        Category.PlayerData data = category.data(player.getUUID());
        if (data.skills.contains(id)) {
            return State.UNLOCKED;
        }
        return data.unlocked && category.getPointsLeft(player) > 0 ? State.AVAILABLE : State.LOCKED;
    }

    // Unlocks unconditionally (as an API or operator call does); the point it costs shows in the
    // category's spent points.
    public void unlock(ServerPlayer player) {
        category.data(player.getUUID()).skills.add(id);
    }
}
