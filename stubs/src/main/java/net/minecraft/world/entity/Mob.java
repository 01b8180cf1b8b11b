// Stand-in for Minecraft's Mob, written for this project's callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean noAi;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    /**
     * Empty here; the game stops the mob from despawning.
     */
    public void setPersistenceRequired() { }
    public LivingEntity getTarget() { return target; }
}
