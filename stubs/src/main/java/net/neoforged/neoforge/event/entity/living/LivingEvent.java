// Stand-in for NeoForge's LivingEvent, written for this project's callers.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

// getEntity() stays Entity here (not narrowed to LivingEntity): callers test
// `event.getEntity() instanceof LivingEntity x`, which Java 17 rejects on a LivingEntity expression.
public abstract class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
    protected LivingEvent(LivingEntity entity) {
        super(entity);
    }
}
