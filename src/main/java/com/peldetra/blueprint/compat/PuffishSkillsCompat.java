/*
 * Reaches the optional skills mod's API only through reflection, so this code needs no
 * compile-time dependency on it. Each public method first checks that the mod is loaded and then
 * calls initializeReflection. That method resolves the needed classes and Method handles once and
 * keeps both the handles and the outcome in static fields that later calls reuse. Every operation
 * follows the same path: look up the category by id, go into its experience or skill object where
 * needed, then invoke the cached method with the server player. Exceptions thrown during a call
 * are logged at debug level and turned into an empty OptionalInt or false.
 */
package com.peldetra.blueprint.compat;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将 Puffish Skills 相关的所有反射调用统一隔离到这里。
 */
public final class PuffishSkillsCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger(PuffishSkillsCompat.class);
    /**
     * Mod id checked against the loader's mod list before any reflection is attempted.
     */
    private static final String MOD_ID = "puffish_skills";

    /**
     * Set at the start of the first initializeReflection call, whether that call succeeds or not,
     * so a failed lookup is never retried. reflectionUsable then holds the remembered outcome.
     */
    private static boolean reflectionChecked = false;
    private static boolean reflectionUsable = false;

    /**
     * Cached handles filled by initializeReflection. Every public method invokes them only after
     * that method has returned true. getCategoryMethod is invoked with a null receiver because it
     * is resolved on the API class as a static method.
     */
    private static Method getCategoryMethod;
    private static Method categoryGetExperienceMethod;
    private static Method categoryGetSkillMethod;
    private static Method experienceGetLevelMethod;
    private static Method experienceAddTotalMethod;
    private static Method skillGetStateMethod;
    private static Method skillUnlockMethod;
    private static Method categoryGetSpentPointsMethod;
    private static Method categoryGetPointsTotalMethod;
    private static Method categoryGetExtraPointsMethod;
    private static Method categorySetExtraPointsMethod;

    private PuffishSkillsCompat() {
    }

    /**
     * Asks the mod loader whether the skills mod is present, so the reflective lookups are skipped
     * entirely when it is not.
     */
    public static boolean isModLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Returns the player's level in the given category. The result is empty when the level could
     * not be read: the player is not a ServerPlayer, the mod or API is unavailable, or the call
     * threw. It is 0 when the category or its experience does not exist, so callers can tell an
     * unknown value from a real zero.
     */
    public static OptionalInt getCategoryLevel(Player player, ResourceLocation categoryId) {
        if (!(player instanceof ServerPlayer serverPlayer) || !isModLoaded()) {
            return OptionalInt.empty();
        }
        if (!initializeReflection()) {
            return OptionalInt.empty();
        }

        try {
            // The API returns an Optional, which is cast here without checking its element type.
            // The object inside is passed straight on as the receiver of the next reflective call.
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) {
                return OptionalInt.of(0);
            }

            Object categoryObj = category.get();
            Optional<?> experience = (Optional<?>) categoryGetExperienceMethod.invoke(categoryObj);
            if (experience.isEmpty()) {
                return OptionalInt.of(0);
            }

            Object experienceObj = experience.get();
            // The resolved getLevel may take ServerPlayer or Player, and either accepts this
            // ServerPlayer. The boxed Integer result is unboxed by the int cast.
            int level = (int) experienceGetLevelMethod.invoke(experienceObj, serverPlayer);
            return OptionalInt.of(level);
        } catch (Exception exception) {
            LOGGER.debug("Failed to query Puffish Skills level", exception);
            return OptionalInt.empty();
        }
    }

    /**
     * Adds amount to the player's experience total in the category. Amounts of 0 or less return
     * false before any lookup. true means only that addTotal returned without throwing.
     */
    public static boolean addCategoryExperience(Player player, ResourceLocation categoryId, int amount) {
        if (!(player instanceof ServerPlayer serverPlayer) || amount <= 0 || !isModLoaded()) {
            return false;
        }
        if (!initializeReflection()) {
            return false;
        }

        try {
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) {
                return false;
            }

            Object categoryObj = category.get();
            Optional<?> experience = (Optional<?>) categoryGetExperienceMethod.invoke(categoryObj);
            if (experience.isEmpty()) {
                return false;
            }

            Object experienceObj = experience.get();
            experienceAddTotalMethod.invoke(experienceObj, serverPlayer, amount);
            return true;
        } catch (Exception exception) {
            LOGGER.debug("Failed to add Puffish Skills experience", exception);
            return false;
        }
    }

    /**
     * Reports whether the named skill in the category is unlocked for this player. The state
     * object is compared through its toString against "UNLOCKED", so no compile-time knowledge of
     * its type is needed. A missing category, a missing skill, a null state or any exception all
     * give false.
     */
    public static boolean isSkillUnlocked(Player player, ResourceLocation categoryId, String skillId) {
        if (!(player instanceof ServerPlayer serverPlayer) || skillId == null || skillId.isBlank() || !isModLoaded()) {
            return false;
        }
        if (!initializeReflection()) {
            return false;
        }

        try {
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) {
                return false;
            }

            Optional<?> skill = (Optional<?>) categoryGetSkillMethod.invoke(category.get(), skillId);
            if (skill.isEmpty()) {
                return false;
            }

            Object state = skillGetStateMethod.invoke(skill.get(), serverPlayer);
            return state != null && "UNLOCKED".equals(state.toString());
        } catch (Exception exception) {
            LOGGER.debug("Failed to query Puffish Skills unlock state", exception);
            return false;
        }
    }

    /**
     * Unlocks the skill for the player. It takes a ServerPlayer directly, so unlike the query
     * methods above it needs no instanceof check. A null or blank skill id returns false before
     * reflection is touched, and true means only that the unlock call did not throw.
     */
    public static boolean unlockSkill(ServerPlayer player, ResourceLocation categoryId, String skillId) {
        if (skillId == null || skillId.isBlank() || !isModLoaded()) {
            return false;
        }
        if (!initializeReflection()) {
            return false;
        }

        try {
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) {
                return false;
            }

            Optional<?> skill = (Optional<?>) categoryGetSkillMethod.invoke(category.get(), skillId);
            if (skill.isEmpty()) {
                return false;
            }

            skillUnlockMethod.invoke(skill.get(), player);
            return true;
        } catch (Exception exception) {
            LOGGER.debug("Failed to unlock Puffish Skills skill", exception);
            return false;
        }
    }

    /**
     * The spent, total and extra point getters share one shape. They return empty when the mod or
     * reflection is unavailable or the call throws, 0 when the category id is unknown, and
     * otherwise the unboxed int from the cached method.
     */
    public static OptionalInt getCategorySpentPoints(ServerPlayer player, ResourceLocation categoryId) {
        if (!isModLoaded() || !initializeReflection()) {
            return OptionalInt.empty();
        }
        try {
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) return OptionalInt.of(0);
            return OptionalInt.of((int) categoryGetSpentPointsMethod.invoke(category.get(), player));
        } catch (Exception exception) {
            LOGGER.debug("Failed to query Puffish Skills spent points", exception);
            return OptionalInt.empty();
        }
    }

    public static OptionalInt getCategoryPointsTotal(ServerPlayer player, ResourceLocation categoryId) {
        if (!isModLoaded() || !initializeReflection()) {
            return OptionalInt.empty();
        }
        try {
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) return OptionalInt.of(0);
            return OptionalInt.of((int) categoryGetPointsTotalMethod.invoke(category.get(), player));
        } catch (Exception exception) {
            LOGGER.debug("Failed to query Puffish Skills total points", exception);
            return OptionalInt.empty();
        }
    }

    public static OptionalInt getCategoryExtraPoints(ServerPlayer player, ResourceLocation categoryId) {
        if (!isModLoaded() || !initializeReflection()) {
            return OptionalInt.empty();
        }
        try {
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) return OptionalInt.of(0);
            return OptionalInt.of((int) categoryGetExtraPointsMethod.invoke(category.get(), player));
        } catch (Exception exception) {
            LOGGER.debug("Failed to query Puffish Skills extra points", exception);
            return OptionalInt.empty();
        }
    }

    /**
     * Writes the player's extra points for the category and passes the amount on without any range
     * check. Returns false for an unknown category or when the call throws.
     */
    public static boolean setCategoryExtraPoints(ServerPlayer player, ResourceLocation categoryId, int amount) {
        if (!isModLoaded() || !initializeReflection()) {
            return false;
        }
        try {
            Optional<?> category = (Optional<?>) getCategoryMethod.invoke(null, categoryId);
            if (category.isEmpty()) return false;
            categorySetExtraPointsMethod.invoke(category.get(), player, amount);
            return true;
        } catch (Exception exception) {
            LOGGER.debug("Failed to set Puffish Skills extra points", exception);
            return false;
        }
    }

    /**
     * Resolves every API class and method on the first call only. Any class or signature that
     * cannot be found, in the outer block or in the fallback, sends control to the outer catch,
     * which leaves the bridge unusable for the rest of the run.
     */
    private static boolean initializeReflection() {
        if (reflectionChecked) {
            return reflectionUsable;
        }
        reflectionChecked = true;
        try {
            Class<?> skillsApiClass = Class.forName("net.puffish.skillsmod.api.SkillsAPI");
            Class<?> categoryClass = Class.forName("net.puffish.skillsmod.api.Category");
            Class<?> experienceClass = Class.forName("net.puffish.skillsmod.api.Experience");

            getCategoryMethod = skillsApiClass.getMethod("getCategory", ResourceLocation.class);
            categoryGetExperienceMethod = categoryClass.getMethod("getExperience");
            categoryGetSkillMethod = categoryClass.getMethod("getSkill", String.class);
            Class<?> skillClass = Class.forName("net.puffish.skillsmod.api.Skill");

            // If any ServerPlayer-typed lookup in this block fails, the fallback redoes every
            // lookup, not just getLevel. Handles assigned before the failure are then overwritten.
            try {
                // 优先查找带有 ServerPlayer 参数的 getLevel 方法
                Class<?> serverPlayerClass = Class.forName("net.minecraft.server.level.ServerPlayer");
                experienceGetLevelMethod = experienceClass.getMethod("getLevel", serverPlayerClass);

                experienceAddTotalMethod = experienceClass.getMethod("addTotal", serverPlayerClass, int.class);

                skillGetStateMethod = skillClass.getMethod("getState", serverPlayerClass);
                skillUnlockMethod = skillClass.getMethod("unlock", serverPlayerClass);

                categoryGetSpentPointsMethod = categoryClass.getMethod("getSpentPoints", serverPlayerClass);
                categoryGetPointsTotalMethod = categoryClass.getMethod("getPointsTotal", serverPlayerClass);
                categoryGetExtraPointsMethod = categoryClass.getMethod("getExtraPoints", serverPlayerClass);
                categorySetExtraPointsMethod = categoryClass.getMethod("setExtraPoints", serverPlayerClass, int.class);
            } catch (Exception ignored) {
                // 回退到带有 Player 参数的 getLevel 重载
                Class<?> playerClass = Class.forName("net.minecraft.world.entity.player.Player");
                experienceGetLevelMethod = experienceClass.getMethod("getLevel", playerClass);
                Class<?> serverPlayerClass = Class.forName("net.minecraft.server.level.ServerPlayer");
                experienceAddTotalMethod = experienceClass.getMethod("addTotal", serverPlayerClass, int.class);
                skillGetStateMethod = skillClass.getMethod("getState", serverPlayerClass);
                skillUnlockMethod = skillClass.getMethod("unlock", serverPlayerClass);

                categoryGetSpentPointsMethod = categoryClass.getMethod("getSpentPoints", serverPlayerClass);
                categoryGetPointsTotalMethod = categoryClass.getMethod("getPointsTotal", serverPlayerClass);
                categoryGetExtraPointsMethod = categoryClass.getMethod("getExtraPoints", serverPlayerClass);
                categorySetExtraPointsMethod = categoryClass.getMethod("setExtraPoints", serverPlayerClass, int.class);
            }

            // Reached only after every handle has resolved in one of the two branches.
            reflectionUsable = true;
            return true;
        } catch (Exception exception) {
            LOGGER.debug("Puffish Skills API reflection unavailable; smithing checks will be skipped", exception);
            reflectionUsable = false;
            return false;
        }
    }
}
