// Stand-in for other mods' content (the mobs and weapons the combat code meets by their ids), written for this project's callers.
package host;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Mods the code knows only by their ids, each registered when the launcher's mod list names it (or
 * when a test asks): "othermod" adds hostile mobs (ghoul 20 health, ogre 60) and a non-hostile deer;
 * "rogues", "archers", "wizards" and "paladins" add a few plain weapons with durability.
 */
public final class OtherMods {
    public static final Map<String, List<String>> WEAPONS = Map.of(
            "rogues", List.of("iron_dagger", "iron_double_axe"),
            "archers", List.of("longbow"),
            "wizards", List.of("wizard_staff"),
            "paladins", List.of("iron_claymore", "holy_staff"));

    private OtherMods() {
    }

    /** A hostile mob of another mod. */
    public static class Creature extends Monster {
        Creature(EntityType<? extends Monster> type, Level level, double maxHealth) {
            super(type, level);
            health(this, maxHealth);
        }
    }

    /** A mob of another mod that is no enemy. */
    public static class Beast extends PathfinderMob {
        Beast(EntityType<? extends PathfinderMob> type, Level level) {
            super(type, level);
            health(this, 10.0);
        }
    }

    private static void health(Mob mob, double maxHealth) {
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        mob.setHealth(mob.getMaxHealth());
    }

    /** othermod's mobs (once per JVM, like every registration). */
    public static synchronized void othermod() {
        if (BuiltInRegistries.ENTITY_TYPE.containsKey(id("othermod", "ghoul"))) return;
        register("ghoul", new EntityType<Creature>((type, level) -> new Creature(type, level, 20.0), 0.6F, 1.95F));
        register("ogre", new EntityType<Creature>((type, level) -> new Creature(type, level, 60.0), 1.2F, 2.9F));
        register("deer", new EntityType<Beast>(Beast::new, 0.9F, 1.4F));
    }

    private static void register(String name, EntityType<?> type) {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id("othermod", name), type);
    }

    /** The weapons of one family's mod (rogues, archers, wizards or paladins). */
    public static synchronized void weapons(String namespace) {
        for (String name : WEAPONS.get(namespace)) {
            if (!BuiltInRegistries.ITEM.containsKey(id(namespace, name))) {
                Registry.register(BuiltInRegistries.ITEM, id(namespace, name), new Item(new Item.Properties().durability(250)));
            }
        }
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}
