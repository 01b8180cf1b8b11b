/*
 * Links shop payments to the optional "factionwar" mod's saved data with no compile-time
 * dependency, by finding its data class and four methods through reflection. Every public call
 * runs initialize first. That does the lookup once and records whether it worked. After that,
 * balance reads, withdrawals and deposits get the server's data object through the static get
 * method and call the cached methods with the player's UUID. When the mod is absent or the lookup
 * failed, callers get 0 or false rather than an exception.
 */
package com.peldetra.blueprint.shop;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FactionWarMoneyCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger(FactionWarMoneyCompat.class);
    private static final String MOD_ID = "factionwar";
    private static final String DATA_CLASS_NAME = "com.peldetra.factionwar.data.FactionWarSavedData";

    /**
     * Set on the first initialize call even when the lookup then fails, so a missing mod or class
     * is checked only once per run.
     */
    private static boolean initialized;
    private static boolean available;
    private static Method getMethod;
    private static Method getBalanceMethod;
    private static Method addBalanceMethod;
    private static Method tryWithdrawMethod;

    private FactionWarMoneyCompat() {
    }

    public static boolean isAvailable() {
        initialize();
        return available;
    }

    public static int getBalance(ServerPlayer player) {
        initialize();
        if (!available) {
            return 0;
        }
        try {
            Object data = getSavedData(player.getServer());
            // The reflective result is unboxed as an int. Any exception from the call, including a
            // failed cast, is logged and reported as a zero balance.
            return (int) getBalanceMethod.invoke(data, player.getUUID());
        } catch (Exception e) {
            LOGGER.error("Failed to read Faction War balance for {}", player.getGameProfile().getName(), e);
            return 0;
        }
    }

    public static boolean tryWithdraw(ServerPlayer player, int amount) {
        initialize();
        // Zero or negative amounts are refused before the other mod is touched.
        if (!available || amount <= 0) {
            return false;
        }
        try {
            Object data = getSavedData(player.getServer());
            // Passes through whatever the other mod's tryWithdraw returns; a reflection failure
            // also gives false.
            return (boolean) tryWithdrawMethod.invoke(data, player.getUUID(), amount);
        } catch (Exception e) {
            LOGGER.error("Failed to withdraw Faction War balance for {}", player.getGameProfile().getName(), e);
            return false;
        }
    }

    public static boolean deposit(ServerPlayer player, int amount) {
        initialize();
        if (!available || amount <= 0) {
            return false;
        }
        try {
            Object data = getSavedData(player.getServer());
            addBalanceMethod.invoke(data, player.getUUID(), amount);
            // The result of addBalance is ignored, so true means only that the call did not throw.
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to add Faction War balance for {}", player.getGameProfile().getName(), e);
            return false;
        }
    }

    private static Object getSavedData(MinecraftServer server) throws Exception {
        // get is called as a static method, hence the null receiver.
        return getMethod.invoke(null, server);
    }

    private static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // If the mod is not loaded, available stays false and no class lookup is tried.
        if (!ModList.get().isLoaded(MOD_ID)) {
            return;
        }

        try {
            Class<?> dataClass = Class.forName(DATA_CLASS_NAME);
            getMethod = dataClass.getMethod("get", MinecraftServer.class);
            getBalanceMethod = dataClass.getMethod("getBalance", UUID.class);
            addBalanceMethod = dataClass.getMethod("addBalance", UUID.class, int.class);
            tryWithdrawMethod = dataClass.getMethod("tryWithdraw", UUID.class, int.class);
            available = true;
        } catch (Exception e) {
            LOGGER.error("Failed to initialize Faction War money compatibility", e);
            available = false;
        }
    }
}
