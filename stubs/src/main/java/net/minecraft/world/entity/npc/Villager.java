// Stand-in for Minecraft's Villager, written for this project's callers.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }
    /**
     * Only stores it; the game clears offers when the profession changes.
     */
    public void setVillagerData(VillagerData data) { this.villagerData = data; }
}
