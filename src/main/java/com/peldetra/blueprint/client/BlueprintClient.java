/*
 * Client-side glue for the mod's screens. It registers the container screens for the mod's menu
 * types. Each client tick it reads the K and J keys straight from GLFW to open or close the
 * profession screens. Two static flags remember whether each key was down on the last tick, so a
 * screen changes only when a key goes from up to down. BlueprintClientState.hasChosenProfession
 * decides which screen K opens. A screen opens only when no screen is showing or when the open
 * screen's class name contains one of the allowed substrings.
 */
package com.peldetra.blueprint.client;

import com.peldetra.blueprint.client.screen.ArtisanWorkstationScreen;
import com.peldetra.blueprint.client.screen.BlueprintWorkbenchScreen;
import com.peldetra.blueprint.client.screen.ProfessionProgressScreen;
import com.peldetra.blueprint.client.screen.ProfessionSelectionScreen;
import com.peldetra.blueprint.client.screen.ProfessionStatScreen;
import com.peldetra.blueprint.client.screen.ShopEditorScreen;
import com.peldetra.blueprint.client.screen.ShopScreen;
import com.peldetra.blueprint.registry.ModMenus;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.lwjgl.glfw.GLFW;

public class BlueprintClient {
    private static boolean professionKeyDown;
    private static boolean statKeyDown;

    /**
     * Called with the screen registration event. Each call binds one menu type to the factory that
     * builds its screen when that menu is opened.
     */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each typed menu type is paired with its screen's constructor, so the compiler checks
        // that the screen takes exactly the menu class that type creates.
        event.register(ModMenus.BLUEPRINT_WORKBENCH.get(), BlueprintWorkbenchScreen::new);
        event.register(ModMenus.ARTISAN_WORKSTATION.get(), ArtisanWorkstationScreen::new);
        event.register(ModMenus.SHOP.get(), ShopScreen::new);
        event.register(ModMenus.SHOP_EDITOR.get(), ShopEditorScreen::new);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player or window there is nothing to open. Clearing both flags also means a key
        // still held when a player appears counts as a fresh press on the next tick.
        if (minecraft.player == null || minecraft.getWindow() == null) {
            professionKeyDown = false;
            statKeyDown = false;
            return;
        }

        // Screens toggle only on the press edge, not while the key is held
        boolean professionScreenKeyDown = GLFW.glfwGetKey(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_K) == GLFW.GLFW_PRESS;
        if (!professionScreenKeyDown) {
            professionKeyDown = false;
        }
        if (!professionKeyDown && professionScreenKeyDown) {
            // K closes the selection screen even after a profession has been chosen; it opens only
            // while none is chosen. Once one is chosen, K opens the progress screen instead.
            if (minecraft.screen instanceof ProfessionSelectionScreen) {
                minecraft.setScreen(null);
            } else if (!BlueprintClientState.hasChosenProfession() && shouldOpenProfessionScreen(minecraft)) {
                minecraft.setScreen(new ProfessionSelectionScreen());
            } else if (BlueprintClientState.hasChosenProfession() && minecraft.screen == null) {
                minecraft.setScreen(new ProfessionProgressScreen());
            }
        }
        // Stores this tick's key state so the next tick can spot the change from released to
        // pressed.
        professionKeyDown = professionScreenKeyDown;

        boolean professionStatsKeyDown = GLFW.glfwGetKey(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_J) == GLFW.GLFW_PRESS;
        // Returning here ends the tick, so any code added after the J handling would not run while
        // J is up.
        if (!professionStatsKeyDown) {
            statKeyDown = false;
            return;
        }

        if (!statKeyDown) {
            if (minecraft.screen instanceof ProfessionStatScreen) {
                minecraft.setScreen(null);
            } else if (BlueprintClientState.hasChosenProfession() && shouldOpenStatScreen(minecraft)) {
                minecraft.setScreen(new ProfessionStatScreen());
            }
        }
        // Only reached while J is down, so true is the state to carry into the next tick.
        statKeyDown = true;
    }

    private static boolean shouldOpenProfessionScreen(Minecraft minecraft) {
        if (minecraft.screen == null) {
            return true;
        }

        // Any other open screen blocks the selection screen unless its fully qualified class name,
        // lowercased, contains "puffish".
        String screenName = minecraft.screen.getClass().getName().toLowerCase(Locale.ROOT);
        return screenName.contains("puffish");
    }

    private static boolean shouldOpenStatScreen(Minecraft minecraft) {
        if (minecraft.screen == null) {
            return true;
        }

        // Same rule as for the selection screen, but a class name containing "professionstat" also
        // allows it. An actual ProfessionStatScreen never gets here, because the instanceof check
        // closes it first.
        String screenName = minecraft.screen.getClass().getName().toLowerCase(Locale.ROOT);
        return screenName.contains("puffish") || screenName.contains("professionstat");
    }
}
