// Stand-in for Minecraft's DamageSources, written for this project's callers.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The damage types the stand-in knows, and the damage type tags the callers ask about. */
public class DamageSources {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    /**
     * Only this tag has members here, so any other damage type tag, vanilla ones included, holds
     * nothing, unlike the game, which loads tags from data.
     */
    private static final Map<ResourceLocation, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            ResourceLocation.fromNamespaceAndPath("neoforge", "is_magic"), Set.of(MAGIC, INDIRECT_MAGIC));

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
    }

    static boolean isInTag(ResourceKey<DamageType> key, TagKey<DamageType> tag) {
        return TAGS.getOrDefault(tag.location(), Set.of()).contains(key);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        float exhaustion = key == GENERIC_KILL || key == MAGIC || key == INDIRECT_MAGIC ? 0.0F : 0.1F;
        String msgId = key == PLAYER_ATTACK ? "player" : key == MOB_ATTACK ? "mob" : key == INDIRECT_MAGIC ? "indirectMagic"
                : key == GENERIC_KILL ? "genericKill" : key.location().getPath();
        return new DamageSource(key, new DamageType(msgId, exhaustion), direct, causing);
    }

    public DamageSource genericKill() { return source(GENERIC_KILL, null, null); }
    public DamageSource playerAttack(Player player) { return source(PLAYER_ATTACK, player, player); }
}
