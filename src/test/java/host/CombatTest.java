/*
 * Plays the combat rules through a running game, started fresh before each test and quit after it.
 * Before each test the OtherMods helpers run for the othermod content and for each key of their
 * WEAPONS map. The player then acts through console lines such as attack, useitem, select and
 * tick. Outcomes are read on the server: skill-category experience, attributes, health, effects,
 * inventory, dropped item entities, sent particles and the player's messages, split into chat and
 * action bar. become() is the shared path to a levelled profession with its stat points spent.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.blueprint.network.AllocateProfessionStatPayload;
import com.peldetra.blueprint.player.ProfessionManager.Profession;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.puffish.skillsmod.api.SkillsAPI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** G1-G8: combat experience, the death penalty, passives, skills and weapon restrictions, as a player meets them. */
class CombatTest {
    private Game game;

    @BeforeEach
    void start() throws Exception {
        game = Game.start(Path.of("target", "test-run"), List.of("puffish_skills", "spell_engine", "factionwar"), false);
        OtherMods.othermod();
        OtherMods.WEAPONS.keySet().forEach(OtherMods::weapons);
        game.tick(20); // the weapon warning's clock starts at game time 20
    }

    @AfterEach
    void quit() {
        game.quit();
    }

    private void run(String... lines) {
        for (String line : lines) game.console(line);
    }

    private List<String> chat(boolean actionBar) {
        // overlay() is true for action-bar lines, so chat(true) gathers the weapon warnings and
        // chat(false) the ordinary messages.
        return game.player.connection.messages.stream().filter(m -> m.overlay() == actionBar).map(m -> m.text().getString()).toList();
    }

    private int experience(Profession profession) {
        return SkillsAPI.getCategory(profession.categoryId()).orElseThrow().getExperience().orElseThrow().getTotal(game.player);
    }

    /** Chooses the profession, reaches level 10 (11 stat points) and spends them as "stat n" pairs, with the J screen's payload. */
    private void become(String profession, Object... statPoints) {
        run("/blueprint profession choose @s " + profession, "/puffish_skills experience add @s blueprint:" + profession + " 5500", "tick 1");
        for (int i = 0; i < statPoints.length; i += 2) {
            // For example "vitality", 4 sends four payloads; the tick after the loop lets the
            // server handle them before any assertion.
            for (int n = 0; n < (int) statPoints[i + 1]; n++) PacketDistributor.sendToServer(new AllocateProfessionStatPayload((String) statPoints[i]));
        }
        game.tick();
    }

    private void unlock(String who, String profession, String... skills) {
        for (String skill : skills) run("/puffish_skills skill unlock " + who + " blueprint:" + profession + " " + skill);
    }

    private LivingEntity summon(String type, int x) {
        run("/summon " + type + " " + x + " 0 0");
        List<Entity> all = game.player.level().getAllEntities();
        // Takes the last entity in the level's list as the one just summoned, so it relies on new
        // entities being listed last.
        return (LivingEntity) all.get(all.size() - 1);
    }

    private int count(String item) {
        int total = 0;
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = game.player.getInventory().getItem(i);
            // Compares registry ids as text, such as "minecraft:rotten_flesh", so any item can be
            // counted by its full id.
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(item)) total += stack.getCount();
        }
        return total;
    }

    private List<ItemStack> dropped() {
        // Every item entity in the level, used to see what a death left on the ground.
        return game.player.level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem()).toList();
    }

    /**
     * Experience is a tenth of the victim's max health: the ogre's 60 gives 6, then the ghoul's 20
     * adds 2 for 8; the ghoul is hit up to 20 times until it dies.
     */
    @Test
    void g1KillingAHostileMobOfAnotherModGivesExperienceByItsMaxHealth() {
        run("/blueprint profession choose @s warrior");
        summon("othermod:ogre", 2);
        run("/damage @e[type=othermod:ogre,limit=1] 100 minecraft:player_attack by @s");
        assertEquals(6, experience(Profession.WARRIOR), "an ogre has 60 max health");
        LivingEntity ghoul = summon("othermod:ghoul", 2);
        for (int i = 0; i < 20 && ghoul.isAlive(); i++) run("attack @e[type=othermod:ghoul,limit=1]");
        assertFalse(ghoul.isAlive());
        assertEquals(8, experience(Profession.WARRIOR), "a ghoul has 20 max health");
    }

    @Test
    void vanillaNonHostileUnownedNonCombatAndProfessionlessKillsGiveNothing() {
        // Registers minecraft:zombie as a 20-health OtherMods creature when the registry lacks it,
        // so a kill under the vanilla namespace can be tried.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse("minecraft:zombie"))) {
            Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse("minecraft:zombie"),
                    new EntityType<OtherMods.Creature>((type, level) -> new OtherMods.Creature(type, level, 20.0), 0.6F, 1.95F));
        }
        LivingEntity ghoul = summon("othermod:ghoul", 2);
        run("/damage @e[type=othermod:ghoul,limit=1] 100 minecraft:player_attack by @s");
        assertTrue(ghoul.isRemoved(), "a kill without a profession goes through");
        run("/blueprint profession choose @s warrior");
        // Each kill breaks one rule: a zombie in the vanilla namespace, a non-hostile deer, and a
        // ghoul killed by /kill with no player as its source.
        summon("minecraft:zombie", 2);
        summon("othermod:deer", 3);
        summon("othermod:ghoul", 4);
        run("/damage @e[type=minecraft:zombie,limit=1] 100 minecraft:player_attack by @s",
                "/damage @e[type=othermod:deer,limit=1] 100 minecraft:player_attack by @s",
                "/kill @e[type=othermod:ghoul]");
        assertTrue(game.player.level().getAllEntities().stream().noneMatch(e -> e instanceof OtherMods.Creature || e instanceof OtherMods.Beast));
        assertEquals(0, experience(Profession.WARRIOR), "vanilla, non-hostile and unowned kills");
        game.join("Ally");
        // A second player with smithing kills an ogre: the creature dies, but no smithing
        // experience is given.
        run("/blueprint profession choose Ally smithing");
        summon("othermod:ogre", 2);
        run("/damage @e[type=othermod:ogre,limit=1] 100 minecraft:player_attack by Ally");
        assertTrue(game.player.level().getAllEntities().stream().noneMatch(e -> e instanceof OtherMods.Creature));
        ServerPlayer ally = game.server.getPlayerList().getPlayerByName("Ally");
        assertEquals(0, SkillsAPI.getCategory(Profession.SMITHING.categoryId()).orElseThrow().getExperience().orElseThrow().getTotal(ally));
    }

    @Test
    void g2DeathKeepsDamagedGearForTheRespawnAndRollsTheRest() {
        run("/blueprint profession choose @s warrior", "/give @s minecraft:iron_sword", "/give @s minecraft:rotten_flesh 64");
        // Armor index 2 is the chest slot.
        game.player.getInventory().armor.set(2, new ItemStack(Items.IRON_CHESTPLATE));
        ServerPlayer before = game.player;
        run("/kill @s");
        assertTrue(chat(false).contains("사망하여 장비의 내구도가 감소되었습니다. (2개)"));
        game.tick();
        assertTrue(game.player != before && game.player.isAlive(), "respawned");
        // An iron sword has 250 durability and keeps 175, a loss of 75, or 30%; the chestplate
        // loses 72 of its 240, also 30%.
        assertEquals(175, game.player.getInventory().getItem(0).getMaxDamage() - game.player.getInventory().getItem(0).getDamageValue());
        assertEquals(Items.IRON_SWORD, game.player.getInventory().getItem(0).getItem());
        assertEquals(240 - 72, game.player.getInventory().armor.get(2).getMaxDamage() - game.player.getInventory().armor.get(2).getDamageValue());
        assertEquals(0, count("minecraft:rotten_flesh"));
        int kept = dropped().stream().mapToInt(ItemStack::getCount).sum();
        // Rotten flesh is rolled rather than kept: none comes back with the respawn, and part of
        // the 64 lies on the ground.
        assertTrue(kept > 8 && kept < 56, "about half of 64 lies on the ground: " + kept);
    }

    @Test
    void wornOutGearBreaksAndKeepInventoryKeepsEverything() {
        run("/blueprint profession choose @s warrior", "/give @s minecraft:iron_sword");
        game.player.getInventory().getItem(0).setDamageValue(180); // 70 left: the 75 penalty breaks it
        run("/kill @s");
        assertTrue(chat(false).contains("소지하고 있던 장비가 파괴되었습니다. (1개)"));
        game.tick();
        assertEquals(0, count("minecraft:iron_sword"));
        assertTrue(dropped().isEmpty());

        // With keepInventory on, the second death changes nothing: the sword stays undamaged, all
        // 64 flesh stay, nothing drops, and the single matching message is still the first
        // death's.
        run("/gamerule keepInventory true", "/give @s minecraft:iron_sword", "/give @s minecraft:rotten_flesh 64", "/kill @s");
        game.tick();
        assertEquals(0, game.player.getInventory().getItem(0).getDamageValue());
        assertEquals(64, count("minecraft:rotten_flesh"));
        assertTrue(dropped().isEmpty());
        assertEquals(1, chat(false).stream().filter(l -> l.startsWith("소지하고") || l.startsWith("사망하여")).count());
    }

    @Test
    void eachDroppedUnitSurvivesAtHalfChance() {
        run("/blueprint profession choose @s warrior");
        // 30 slots of 1 and 6 slots of 64 make 30 + 384 = 414 units.
        for (int i = 0; i < 36; i++) game.player.getInventory().items.set(i, new ItemStack(Items.ROTTEN_FLESH, i < 30 ? 1 : 64));
        run("/kill @s");
        List<ItemStack> drops = dropped();
        long singles = drops.stream().filter(s -> s.getCount() == 1).count();
        int units = drops.stream().mapToInt(ItemStack::getCount).sum();
        // A single-unit stack is gone whenever its one unit fails the roll, so fewer than 36
        // stacks remain; the bounds 150 to 264 leave wide room around the expected 207.
        assertTrue(drops.size() < 36 && singles > 0, "a stack none of whose units survive is gone: " + drops.size());
        assertTrue(units > 150 && units < 264, "about half of 414 units: " + units);
    }

    @Test
    void g3StatPassivesApplyEveryTick() {
        // Spends 4 + 2 + 2 + 1 + 2 = 11 points, every point that level 10 gives; the values below
        // are the attributes as the server holds them afterwards.
        become("warrior", "vitality", 4, "power", 2, "agility", 2, "guard", 1, "mastery", 2);
        ServerPlayer p = game.player;
        assertEquals(24.0, p.getMaxHealth(), 1e-6);
        assertEquals(0.1 * 1.007, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(1.024, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(0.03, p.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        var damageTaken = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("spell_engine:damage_taken")).orElseThrow();
        assertEquals(1.0 - (0.12 + 0.012 * 0.93), p.getAttributeValue(damageTaken), 1e-9);
    }

    @Test
    void withoutAProfessionNothingIsGivenAndFamilyWeaponsAreRefused() {
        become("warrior", "vitality", 4);
        assertEquals(24.0, game.player.getMaxHealth(), 1e-6);
        // The reset potion drinks for 32 ticks, so 40 ticks finish it; with the profession gone,
        // max health falls back to 20.
        run("/give @s blueprint:reset_potion", "useitem", "tick 40");
        assertEquals(20.0, game.player.getMaxHealth(), 1e-6, "the passives go with the profession");
        run("/damage @s 10");
        assertEquals(10.0, game.player.getHealth(), 1e-6, "nothing cuts the damage");
        run("/give @s minecraft:mace");
        assertEquals(Items.MACE, game.player.getMainHandItem().getItem());
        LivingEntity ghoul = summon("othermod:ghoul", 2);
        run("attack @e[type=othermod:ghoul,limit=1]");
        assertEquals(20.0, ghoul.getHealth(), 1e-6, "the vanilla mace is a paladin weapon");
        assertEquals(List.of("Your profession cannot use this weapon."), chat(true));
    }

    @Test
    void g4PeriodicSkillsTick() {
        become("priest");
        unlock("@s", "priest", "restoration", "benediction", "purification", "miracle_thread", "divine_conduit");
        ServerPlayer ally = game.join("Ally");
        ally.setHealth(6.0F);
        game.player.setHealth(10.0F);
        game.player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        // 130 ticks hold one restoration pulse at 80 but not a second at 160, so health goes from
        // 10 to 11.
        game.tick(130);
        assertEquals(11.0, game.player.getHealth(), 1e-4, "restoration heals 1 every 80 ticks");
        assertFalse(game.player.hasEffect(MobEffects.POISON), "purification");
        // The second player starts at 6 health and must have gained at least 0.8 plus 1.5 from the
        // two heals aimed at allies.
        assertTrue(ally.getHealth() >= 6.0F + 0.8F + 1.5F - 1e-4, "benediction and miracle_thread: " + ally.getHealth());
        assertTrue(ally.hasEffect(MobEffects.REGENERATION), "divine_conduit");
        assertFalse(game.player.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void g4AstralReservoirNeedsAMageWeapon() {
        become("mage");
        unlock("@s", "mage", "astral_reservoir");
        // 160 ticks without a mage weapon give no absorption; with the staff held, one tick is
        // enough.
        game.tick(160);
        assertFalse(game.player.hasEffect(MobEffects.ABSORPTION));
        run("/give @s wizards:wizard_staff", "tick 1");
        assertNotNull(game.player.getEffect(MobEffects.ABSORPTION));
        game.player.removeEffect(MobEffects.ABSORPTION);
        // Once it is removed, 150 ticks fall short, and 10 more complete the 160-tick period.
        game.tick(150);
        assertFalse(game.player.hasEffect(MobEffects.ABSORPTION), "every 160 ticks");
        game.tick(10);
        assertTrue(game.player.hasEffect(MobEffects.ABSORPTION));
    }

    @Test
    void g5DamageTakenIsCutByGuardMagicResistSkillsAndAGuardian() {
        become("warrior", "guard", 5);
        // 5 guard points cut damage by 1.75%, so 10 damage becomes 9.825 and leaves 10.175 of 20.
        float guard = 1.0F - 0.0175F;
        run("/damage @s 10");
        assertEquals(20.0F - 10.0F * guard, game.player.getHealth(), 1e-4);
        game.player.setHealth(20.0F);
        // Magic damage is cut by a further factor on top of the guard cut.
        run("/damage @s 10 minecraft:magic");
        assertEquals(20.0F - 10.0F * guard * (1.0F - (float) (0.12 + 0.06 * 0.93)), game.player.getHealth(), 1e-4);
        unlock("@s", "warrior", "last_stand");
        // 6 of 20 health is 30%, under last_stand's 35%, so 2 damage becomes 2 × 0.9825 × 0.86.
        game.player.setHealth(6.0F);
        run("/damage @s 2");
        assertEquals(6.0F - 2.0F * guard * 0.86F, game.player.getHealth(), 1e-4, "last_stand at 35% health or less");
        game.join("Ally");
        run("/blueprint profession choose Ally paladin");
        unlock("Ally", "paladin", "guardian_aura");
        game.player.setHealth(20.0F);
        summon("othermod:ghoul", 3);
        // The ghoul is named as the damage source, making it a mob hit, and the nearby paladin's
        // guardian_aura cuts it by another 5%.
        run("/damage @s 10 minecraft:mob_attack by @e[type=othermod:ghoul,limit=1]");
        assertEquals(20.0F - 10.0F * guard * 0.95F, game.player.getHealth(), 1e-4, "a paladin's guardian_aura nearby");
    }

    @Test
    void g6DamageDealtIsRaisedByStatsAndSkills() {
        become("warrior", "power", 2, "mastery", 2);
        unlock("@s", "warrior", "guard_breaker");
        LivingEntity ghoul = summon("othermod:ghoul", 2);
        // 1.024 × 1.018 × 1.15 ≈ 1.199, so the ghoul keeps about 18.80 of its 20.
        run("attack @e[type=othermod:ghoul,limit=1]");
        assertEquals(20.0F - 1.024F * (1.0F + 2 * 0.009F) * 1.15F, ghoul.getHealth(), 1e-4, "power, mastery, guard_breaker on a healthy target");
    }

    @Test
    void earthshakerSplashesHostileMobsButNotPassiveOnes() {
        become("warrior");
        unlock("@s", "warrior", "earthshaker");
        summon("othermod:ghoul", 2);
        LivingEntity nextGhoul = summon("othermod:ghoul", 3), deer = summon("othermod:deer", 3);
        // Ghouls stand at x 2 and x 3 with a deer at x 3; the hit must splash the second ghoul and
        // leave the deer at full health.
        run("attack @e[type=othermod:ghoul,limit=1]");
        assertTrue(nextGhoul.getHealth() < 20.0F, "the ghoul beside it is splashed");
        assertEquals(deer.getMaxHealth(), deer.getHealth(), 1e-6, "the deer is not");
    }

    @Test
    void g7AfterDamageProcsTheKillProcAndTheSkillCue() {
        become("assassin");
        unlock("@s", "assassin", "poison_edge", "veil_of_night", "execution_window");
        game.tick(40); // the cue's clock starts at game time 40
        LivingEntity ghoul = summon("othermod:ghoul", 2);
        // At 5 health the two attacks wound it without killing it, so poison_edge and the cue can
        // be checked while it lives.
        ghoul.setHealth(5.0F);
        // The list keeps every particle sent, so the SOUL count rises through the test: 1, then 2,
        // then 3.
        var particles = game.player.serverLevel().sentParticles;
        run("attack @e[type=othermod:ghoul,limit=1]", "attack @e[type=othermod:ghoul,limit=1]");
        assertTrue(ghoul.hasEffect(MobEffects.POISON), "poison_edge");
        assertEquals(1, particles.stream().filter(s -> s.particle() == ParticleTypes.SOUL).count(), "execution_window's cue, once in 40 ticks");
        run("/damage @e[type=othermod:ghoul,limit=1] 20 minecraft:player_attack by @s");
        assertFalse(ghoul.isAlive());
        assertEquals(1, game.player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier(), "veil_of_night: Speed II");
        assertTrue(game.player.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(2, particles.stream().filter(s -> s.particle() == ParticleTypes.SOUL).count());
        game.tick(40);
        // After 40 more ticks a fresh 5-health ghoul brings the cue back, the third in all.
        LivingEntity second = summon("othermod:ghoul", 2);
        second.setHealth(5.0F);
        run("attack @e[type=othermod:ghoul,limit=1]");
        assertEquals(3, particles.stream().filter(s -> s.particle() == ParticleTypes.SOUL).count(), "the cue again after 40 ticks");
    }

    @Test
    void g8AWeaponOfAnotherProfessionCannotAttackBeUsedOrCast() {
        run("/blueprint profession choose @s warrior", "/give @s rogues:iron_dagger", "/give @s rogues:iron_double_axe");
        LivingEntity ghoul = summon("othermod:ghoul", 2);
        // The dagger in slot 0 belongs to another profession: the attack, the use and the cast all
        // fail, yet only one action-bar warning shows, since all three fall within one second.
        run("attack @e[type=othermod:ghoul,limit=1]", "useitem", "/spell_engine cast");
        assertEquals(20.0, ghoul.getHealth(), 1e-6);
        assertEquals(List.of("Your profession cannot use this weapon."), chat(true));
        assertTrue(chat(false).contains("Cast refused: FAIL (on cooldown)"));
        // select 1 switches to the double axe, a warrior weapon, whose hit takes 1 health.
        run("select 1", "attack @e[type=othermod:ghoul,limit=1]", "/spell_engine cast");
        assertEquals(19.0, ghoul.getHealth(), 1e-6, "the warrior's own double axe");
        assertTrue(chat(false).contains("Cast with Iron Double Axe"));
    }

    @Test
    void theWarningShowsAtMostOncePerSecond() {
        run("/blueprint profession choose @s mage", "/give @s paladins:iron_claymore");
        summon("othermod:ghoul", 2);
        // Attack, 19 ticks, attack and cast all fall within 20 ticks of the first warning, so only
        // one shows.
        run("attack @e[type=othermod:ghoul,limit=1]", "tick 19", "attack @e[type=othermod:ghoul,limit=1]", "/spell_engine cast");
        assertEquals(1, chat(true).size());
        // One more tick makes 20, and the interaction shows the second warning.
        run("tick 1", "interact @e[type=othermod:ghoul,limit=1]");
        assertEquals(2, chat(true).size());
    }
}
