/*
 * Lets a player without a profession pick one. A button is laid out for each Profession constant
 * in two centred columns. Clicking a button sends a ChooseProfessionPayload carrying that
 * profession's id to the server and closes the screen. The screen does not change
 * BlueprintClientState itself.
 */
package com.peldetra.blueprint.client.screen;

import com.peldetra.blueprint.network.ChooseProfessionPayload;
import com.peldetra.blueprint.player.ProfessionManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class ProfessionSelectionScreen extends Screen {
    public ProfessionSelectionScreen() {
        super(Component.translatable("screen.blueprint.profession.title"));
    }

    @Override
    protected void init() {
        super.init();
        int buttonWidth = 140;
        int buttonHeight = 20;
        int gap = 6;
        // Height counts the rows of the two columns: eight constants give 4 * 26 = 104, so
        // startY = (height - 104) / 2.
        int totalHeight = (buttonHeight + gap) * ((ProfessionManager.Profession.values().length + 1) / 2);
        int startY = (this.height - totalHeight) / 2;
        // The columns sit 8 pixels either side of the centre, leaving a 16-pixel gutter.
        int leftX = this.width / 2 - buttonWidth - 8;
        int rightX = this.width / 2 + 8;

        // First four professions go in the left column, the rest in the right
        ProfessionManager.Profession[] professions = ProfessionManager.Profession.values();
        for (int i = 0; i < professions.length; i++) {
            ProfessionManager.Profession profession = professions[i];
            int x = i < 4 ? leftX : rightX;
            // i % 4 restarts the row count in the right column, so constant 4 lines up with
            // constant 0.
            int y = startY + (i % 4) * (buttonHeight + gap);
            // Each lambda captures its own loop constant, so every button sends the profession it
            // shows.
            addRenderableWidget(Button.builder(profession.displayName(), button -> chooseProfession(profession))
                    .bounds(x, y, buttonWidth, buttonHeight)
                    .build());
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background first, so the title and subtitle go on top of it.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 32, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, Component.translatable("screen.blueprint.profession.subtitle"), this.width / 2, 48, 0xC8D6E5);
    }

    private void chooseProfession(ProfessionManager.Profession profession) {
        PacketDistributor.sendToServer(new ChooseProfessionPayload(profession.id()));
        // The screen closes right after sending, without waiting for any reply from the server.
        if (this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }
}
