/*
 * Stops players from using items of a weapon family unless their chosen profession owns that
 * family. Attack, right-click, entity-interact and item-use events pass the held stack to
 * canUseWeapon, which classifies the item by registry namespace and path through WeaponFamily and
 * compares the family's profession with the player's. A refusal cancels the event and shows a
 * throttled action-bar warning. The same check is hooked into Spell Engine casting attempts by
 * reflection, where a refusal is returned as an on-cooldown failure.
 */
package com.peldetra.blueprint.combat;

import com.peldetra.blueprint.BlueprintMod;
import com.peldetra.blueprint.player.ProfessionManager;

import java.lang.reflect.Proxy;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Restricts combat item families to their matching Blueprint professions.
 */
public final class ProfessionWeaponRestrictionHandler {
    /**
     * Persistent-data key holding the game time of the last warning, which notifyRestriction reads
     * to throttle messages.
     */
    private static final String WARNING_TICK_TAG = "blueprint_weapon_warning_tick";

    private ProfessionWeaponRestrictionHandler() {
    }

    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // For attacks, only the main-hand item is checked.
        if (!canUseWeapon(player, player.getMainHandItem())) {
            event.setCanceled(true);
            notifyRestriction(player);
        }
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        if (!canUseWeapon(player, stack)) {
            event.setCanceled(true);
            // Besides canceling, the result is set to FAIL so the canceled interaction reports
            // failure.
            event.setCancellationResult(InteractionResult.FAIL);
            notifyRestriction(player);
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        if (!canUseWeapon(player, stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            notifyRestriction(player);
        }
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        if (!canUseWeapon(player, stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            notifyRestriction(player);
        }
    }

    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        if (!canUseWeapon(player, stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            notifyRestriction(player);
        }
    }

    /**
     * Covers uses that start and continue over time, judged by the stack the event carries.
     */
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!canUseWeapon(player, event.getItem())) {
            event.setCanceled(true);
            notifyRestriction(player);
        }
    }

    // Spell Engine is reached by reflection; if it is missing, a warning is logged and nothing is registered.
    public static void registerSpellEngineRestriction() {
        try {
            // Looks up SpellEvents.CASTING_ATTEMPT and its PRE field by reflection; any missing
            // class, field or method lands in the catch below.
            Class<?> spellEventsClass = Class.forName("net.spell_engine.api.spell.event.SpellEvents");
            Object castingAttemptEvent = spellEventsClass.getField("CASTING_ATTEMPT").get(null);
            Object preEvent = castingAttemptEvent.getClass().getField("PRE").get(castingAttemptEvent);

            Class<?> listenerClass = Class.forName("net.spell_engine.api.spell.event.SpellEvents$CastingAttemptEvent");
            // A dynamic proxy implements the listener interface without compiling against Spell
            // Engine; only a one-argument onCastingAttempt call is forwarded, and every other
            // method call returns null.
            Object listener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[]{listenerClass},
                    (proxy, method, args) -> {
                        if (!"onCastingAttempt".equals(method.getName()) || args == null || args.length != 1) {
                            return null;
                        }

                        return handleSpellCastingAttempt(args[0]);
                    }
            );

            // Registers the proxy on the PRE event through its register(Object) method.
            preEvent.getClass().getMethod("register", Object.class).invoke(preEvent, listener);
        } catch (Exception exception) {
            BlueprintMod.LOGGER.warn("Failed to register Spell Engine weapon restriction hook", exception);
        }
    }

    /**
     * Returns null on every allowed path and on reflection errors, which are logged at debug
     * level; only a refused cast returns an attempt object.
     */
    private static Object handleSpellCastingAttempt(Object args) {
        try {
            Object caster = args.getClass().getMethod("caster").invoke(args);
            Object stack = args.getClass().getMethod("itemStack").invoke(args);
            // Casters that are not server players, and values that are not ItemStacks, are not
            // restricted.
            if (!(caster instanceof ServerPlayer player) || !(stack instanceof ItemStack itemStack)) {
                return null;
            }

            if (canUseWeapon(player, itemStack)) {
                return null;
            }

            notifyRestriction(player);
            // A refused cast returns the on-cooldown failure from failOnCooldownAttempt, or null,
            // the same value as an allowed cast, when that object cannot be built.
            return failOnCooldownAttempt();
        } catch (Exception exception) {
            BlueprintMod.LOGGER.debug("Failed to evaluate Spell Engine casting restriction", exception);
            return null;
        }
    }

    private static Object failOnCooldownAttempt() {
        try {
            Class<?> attemptClass = Class.forName("net.spell_engine.internals.casting.SpellCast$Attempt");
            Class<?> infoClass = Class.forName("net.spell_engine.internals.casting.SpellCast$Attempt$OnCooldownInfo");
            Object info = infoClass.getConstructor().newInstance();
            return attemptClass.getMethod("failOnCooldown", infoClass).invoke(null, info);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Empty hands and items outside every weapon family are allowed, so only the listed mod
     * weapons and the vanilla mace are restricted.
     */
    private static boolean canUseWeapon(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return true;
        }

        WeaponFamily family = WeaponFamily.fromStack(stack);
        if (family == null) {
            return true;
        }

        ProfessionManager.Profession profession = ProfessionManager.getChosenProfession(player).orElse(null);
        return family.isAllowedFor(profession);
    }

    private static void notifyRestriction(ServerPlayer player) {
        long now = player.level().getGameTime();
        // A missing key reads as 0, so the first warning shows once game time is at least 20.
        long last = player.getPersistentData().getLong(WARNING_TICK_TAG);
        // At most one warning per 20 ticks.
        if (now - last < 20L) {
            return;
        }

        player.getPersistentData().putLong(WARNING_TICK_TAG, now);
        player.displayClientMessage(Component.translatable("message.blueprint.weapon_restricted"), true);
    }

    /**
     * Each family pairs a profession with a registry namespace and path keywords; two families can
     * share a namespace, as rogues and paladins do.
     */
    private enum WeaponFamily {
        WARRIOR(ProfessionManager.Profession.WARRIOR, "rogues", "double_axe", "glaive"),
        ASSASSIN(ProfessionManager.Profession.ASSASSIN, "rogues", "dagger", "sickle"),
        RANGER(ProfessionManager.Profession.RANGER, "archers", "shortbow", "longbow", "crossbow", "spear"),
        MAGE(ProfessionManager.Profession.MAGE, "wizards", "staff", "wand"),
        PALADIN(ProfessionManager.Profession.PALADIN, "paladins", "claymore", "mace", "great_hammer"),
        PRIEST(ProfessionManager.Profession.PRIEST, "paladins", "holy_staff", "holy_wand", "acolyte_wand");

        private final ProfessionManager.Profession profession;
        private final String namespace;
        private final String[] keywords;

        WeaponFamily(ProfessionManager.Profession profession, String namespace, String... keywords) {
            this.profession = profession;
            this.namespace = namespace;
            this.keywords = keywords;
        }

        /**
         * A player with no chosen profession passes null here, which matches no family, so every
         * family item is refused.
         */
        public boolean isAllowedFor(ProfessionManager.Profession chosenProfession) {
            return chosenProfession == profession;
        }

        /**
         * Returns the first family in declaration order whose namespace equals the item's and
         * whose keyword occurs anywhere in the lowercased path. Example: rogues:steel_sickle
         * matches no WARRIOR keyword, then matches sickle under ASSASSIN; paladins:holy_wand
         * misses all of PALADIN's keywords and matches PRIEST.
         */
        public static WeaponFamily fromStack(ItemStack stack) {
            ResourceLocation itemId = stack.getItemHolder().unwrapKey()
                    .map(key -> key.location())
                    .orElse(null);
            if (itemId == null) {
                return null;
            }

            String namespace = itemId.getNamespace();
            String path = itemId.getPath().toLowerCase(Locale.ROOT);

            for (WeaponFamily family : values()) {
                if (!family.namespace.equals(namespace)) {
                    continue;
                }

                for (String keyword : family.keywords) {
                    if (path.contains(keyword)) {
                        return family;
                    }
                }
            }

            // The vanilla mace, matched by exact path, is the one minecraft item tied to a family.
            if ("minecraft".equals(namespace) && path.equals("mace")) {
                return PALADIN;
            }

            return null;
        }
    }
}
