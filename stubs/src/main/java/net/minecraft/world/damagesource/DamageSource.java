// Stand-in for Minecraft's DamageSource, written for this project's callers.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** A damage type (by key) and who caused it: directEntity hit, causingEntity is credited (the shooter for a projectile). */
public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> key, DamageType type, Entity directEntity, Entity causingEntity) {
        this.key = key;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() { return type; }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean is(ResourceKey<DamageType> key) { return this.key == key; }
    public boolean is(TagKey<DamageType> tag) { return DamageSources.isInTag(key, tag); }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
