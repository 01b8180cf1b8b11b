/*
 * Client screen for the blueprint workbench menu. It paints the whole GUI from filled rectangles
 * and lines, shows crafting progress, per-slot material requirements and a result preview, and
 * asks the server to start a craft at the menu's block entity position. Displayed values are read
 * from the menu or its block entity on every frame or tick, so the screen keeps only the button
 * reference, a requirement-list scroll fraction and a drag flag. init builds the button,
 * containerTick updates it, renderBg draws frames, bars and ghost items, renderLabels writes
 * status text and the scrollable list, and render picks at most one tooltip. The wheel, click and
 * drag handlers all write the same scroll fraction, which the list, the scrollbar thumb and the
 * hover lookup each turn into a first visible line.
 */
package com.peldetra.blueprint.client.screen;

import com.peldetra.blueprint.block.entity.BlueprintWorkbenchBlockEntity;
import com.peldetra.blueprint.menu.BlueprintWorkbenchMenu;
import com.peldetra.blueprint.network.StartBlueprintCraftPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class BlueprintWorkbenchScreen extends AbstractContainerScreen<BlueprintWorkbenchMenu> {
    /**
     * ARGB colors passed straight to GuiGraphics fill and line calls; values below 0xFF in the top
     * byte are drawn translucent over what is already there.
     */
    private static final int COLOR_OUTER_SHADOW = 0xD0101620;
    private static final int COLOR_FRAME_DARK = 0xFF12324F;
    private static final int COLOR_FRAME_MID = 0xFF1D5887;
    private static final int COLOR_FRAME_LIGHT = 0xFF4A8FC5;
    private static final int COLOR_PANEL_STEEL = 0xFF20384D;
    private static final int COLOR_PANEL_STEEL_LIGHT = 0xFF2B4D69;
    private static final int COLOR_PANEL_INNER = 0xFF112434;
    private static final int COLOR_BLUEPRINT_PAPER = 0xFFD9CCAF;
    private static final int COLOR_BLUEPRINT_SHADE = 0xFFC1B18F;
    private static final int COLOR_BLUEPRINT_INK = 0xFF305674;
    private static final int COLOR_WOOD = 0xFFA87848;
    private static final int COLOR_WOOD_DARK = 0xFF7B522D;
    private static final int COLOR_BRASS = 0xFFD8A84F;
    private static final int COLOR_BRASS_DARK = 0xFF8D6320;
    private static final int COLOR_INVENTORY_BG = 0xFF576977;
    private static final int COLOR_INVENTORY_INNER = 0xFF344553;
    private static final int COLOR_SLOT_EDGE = 0xFF09131D;
    private static final int COLOR_SLOT_HIGHLIGHT = 0xAAADC7DB;
    private static final int COLOR_SLOT_EMPTY = 0xFF182734;
    private static final int COLOR_SLOT_BLUEPRINT = 0xFF6F5636;
    private static final int COLOR_SLOT_MATERIAL = 0xFF233A52;
    private static final int COLOR_SLOT_RESULT = 0xFF294B33;
    private static final int COLOR_SLOT_PREVIEW = 0xFF61563F;
    private static final int COLOR_TEXT_PRIMARY = 0xFFE7F1FA;
    private static final int COLOR_TEXT_MUTED = 0xFFB4C7D8;
    private static final int COLOR_TEXT_DARK = 0xFF1A2A39;
    private static final int COLOR_READY = 0xFF8DD77E;
    private static final int COLOR_WARNING = 0xFFF2A65A;
    private static final int COLOR_DANGER = 0xFFFF7D7D;
    private static final int COLOR_SCROLL_TRACK = 0xFF20384D;
    private static final int COLOR_SCROLL_THUMB = 0xFF5F88AA;
    private static final int COLOR_SCROLL_THUMB_HIGHLIGHT = 0xFF96B6D0;

    /**
     * Slot positions are offsets from the GUI's top-left corner (leftPos, topPos) and mark the
     * top-left of each 16x16 item area, not of its frame.
     */
    private static final int SLOT_BLUEPRINT_X = 18;
    private static final int SLOT_BLUEPRINT_Y = 37;
    private static final int SLOT_MATERIAL_START_X = 54;
    private static final int SLOT_MATERIAL_START_Y = 19;
    private static final int SLOT_RESULT_X = 170;
    private static final int SLOT_RESULT_Y = 37;
    /**
     * Material slots wrap after five columns; columns step by SLOT_STRIDE and rows by the larger
     * MATERIAL_SLOT_ROW_STRIDE.
     */
    private static final int MATERIAL_SLOT_COLUMNS = 5;
    private static final int MATERIAL_SLOT_ROW_STRIDE = 22;
    private static final int SLOT_STRIDE = 18;

    /**
     * Bay and paper offsets are relative to the main workbench panel's origin passed to
     * drawMainWorkbenchPanel, not to the GUI corner.
     */
    private static final int BLUEPRINT_BAY_X = 12;
    private static final int BLUEPRINT_BAY_Y = 18;
    private static final int BLUEPRINT_BAY_W = 30;
    private static final int BLUEPRINT_BAY_H = 42;
    private static final int BLUEPRINT_PAPER_X = 4;
    private static final int BLUEPRINT_PAPER_Y = 4;
    private static final int BLUEPRINT_PAPER_W = 40;
    private static final int BLUEPRINT_PAPER_H = 56;

    /**
     * The three inventory rows start at PLAYER_INV_Y and step by 18 (140, 158, 176), and the
     * hotbar sits lower at 198.
     */
    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 140;
    private static final int HOTBAR_Y = 198;

    private static final int PROGRESS_BAR_X = 54;
    private static final int PROGRESS_BAR_Y = 82;
    private static final int PROGRESS_BAR_WIDTH = 96;
    private static final int PROGRESS_BAR_HEIGHT = 6;

    /**
     * The list, scrollbar and preview constants are GUI-relative like the panel's, so
     * drawRequirementsPanel subtracts the panel origin to get offsets inside the panel.
     */
    private static final int REQUIREMENT_PANEL_X = 220;
    private static final int REQUIREMENT_PANEL_Y = 18;
    private static final int REQUIREMENT_PANEL_W = 118;
    private static final int REQUIREMENT_PANEL_H = 102;
    private static final int REQUIREMENT_LINE_H = 9;
    private static final int REQUIREMENT_LIST_X = 224;
    private static final int REQUIREMENT_LIST_Y = 52;
    private static final int REQUIREMENT_LIST_W = 100;
    private static final int REQUIREMENT_LIST_H = 54;
    private static final int REQUIREMENT_SCROLLBAR_X = 326;
    private static final int REQUIREMENT_SCROLLBAR_Y = 52;
    private static final int REQUIREMENT_SCROLLBAR_W = 8;
    private static final int REQUIREMENT_SCROLLBAR_H = 54;
    private static final int PREVIEW_SLOT_X = 228;
    private static final int PREVIEW_SLOT_Y = 36;

    /**
     * Created in init and read by containerTick, so a tick before init would find it null.
     */
    private Button startButton;
    /**
     * Scroll position stored as a fraction from 0 to 1 of the furthest scroll, not as lines or
     * pixels, so it stays meaningful when the requirement count changes.
     */
    private double requirementScrollOffset;
    /**
     * True between a left click on the scrollbar track and the next left-button release; while
     * set, drags move the list even if the cursor leaves the track.
     */
    private boolean scrollingRequirements;

    public BlueprintWorkbenchScreen(BlueprintWorkbenchMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // With a 222-pixel-high image the inventory label lands at y 130, ten pixels above the
        // first inventory slot row at 140.
        this.imageWidth = 346;
        this.imageHeight = 222;
        this.inventoryLabelY = this.imageHeight - 92;
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos, which the button bounds below depend on, so it
        // has to run first.
        super.init();
        this.startButton = Button.builder(Component.translatable("screen.blueprint.start"), button -> {
            // The click only sends a payload naming the block position; the craft itself is
            // started elsewhere, and the button's enabled state comes from containerTick.
            if (this.minecraft != null && this.minecraft.player != null) {
                PacketDistributor.sendToServer(new StartBlueprintCraftPayload(this.menu.getBlockEntity().getBlockPos()));
            }
        }).bounds(this.leftPos + 154, this.topPos + 76, 52, 20).build();
        this.addRenderableWidget(this.startButton);
        // Keeps a fraction carried over from an earlier layout inside 0..1 before anything reads
        // it.
        clampRequirementScroll();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        clampRequirementScroll();
        // While a craft runs the button is forced off and relabelled, and the early return skips
        // the canStartCraft check.
        if (this.menu.isCrafting()) {
            this.startButton.active = false;
            this.startButton.setMessage(Component.translatable("screen.blueprint.crafting"));
            return;
        }

        // Outside a craft the label is reset to the start text, undoing the relabel from a
        // finished craft.
        this.startButton.active = this.menu.canStartCraft();
        this.startButton.setMessage(Component.translatable("screen.blueprint.start"));
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Order matters: the panel and slot frames must be drawn before the progress bar and ghost
        // items so those land on top of them.
        drawPanel(guiGraphics);
        drawSlotFrames(guiGraphics);

        int progress = this.menu.getProgress();
        // At least 1 so a zero maximum cannot divide by zero; e.g. progress 30 of 60 gives 96 *
        // 0.5 = 48 filled pixels, and any overshoot is clamped back to 96.
        int maxProgress = Math.max(this.menu.getMaxProgress(), 1);
        int width = Mth.clamp((int) (PROGRESS_BAR_WIDTH * (progress / (float) maxProgress)), 0, PROGRESS_BAR_WIDTH);
        int progressLeft = this.leftPos + PROGRESS_BAR_X;
        int progressTop = this.topPos + PROGRESS_BAR_Y;
        int progressRight = progressLeft + PROGRESS_BAR_WIDTH;
        int progressBottom = progressTop + PROGRESS_BAR_HEIGHT;

        // Three nested fills make a two-pixel border: a dark outer ring, a brass inner ring, then
        // the empty track.
        guiGraphics.fill(progressLeft - 2, progressTop - 2, progressRight + 2, progressBottom + 2, COLOR_SLOT_EDGE);
        guiGraphics.fill(progressLeft - 1, progressTop - 1, progressRight + 1, progressBottom + 1, COLOR_BRASS_DARK);
        guiGraphics.fill(progressLeft, progressTop, progressRight, progressBottom, 0xFF183142);
        // The fill shows only during a craft, so leftover progress on an idle workbench draws an
        // empty bar.
        if (this.menu.isCrafting() && width > 0) {
            guiGraphics.fill(progressLeft, progressTop, progressLeft + width, progressBottom, COLOR_BRASS);
            // hLine includes its end x, so ending at progressLeft + width - 1 makes the highlight
            // exactly as wide as the fill.
            guiGraphics.hLine(progressLeft, progressLeft + width - 1, progressTop, 0xFFF6D288);
        }

        for (int i = 0; i < BlueprintWorkbenchBlockEntity.MATERIAL_SLOT_COUNT; i++) {
            int slot = i + BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_START;
            int x = this.leftPos + materialSlotX(i);
            int y = this.topPos + materialSlotY(i);
            // Ghost items are drawn in the background pass, so real items drawn later by the
            // container screen cover them.
            renderGhostRequirement(guiGraphics, slot, x, y);
        }

        renderResultPreview(guiGraphics, this.leftPos + PREVIEW_SLOT_X, this.topPos + PREVIEW_SLOT_Y);
    }

    /**
     * Each fill overwrites the previous larger one, so the leftover strips form the borders: a
     * 3-pixel shadow, a 1-pixel dark edge, a 2-pixel mid band, a 2-pixel light band, then the
     * steel face.
     */
    private void drawPanel(GuiGraphics guiGraphics) {
        int left = this.leftPos;
        int top = this.topPos;
        int right = left + this.imageWidth;
        int bottom = top + this.imageHeight;

        guiGraphics.fill(left - 3, top - 3, right + 3, bottom + 3, COLOR_OUTER_SHADOW);
        guiGraphics.fill(left - 1, top - 1, right + 1, bottom + 1, COLOR_FRAME_DARK);
        guiGraphics.fill(left, top, right, bottom, COLOR_FRAME_MID);
        guiGraphics.fill(left + 2, top + 2, right - 2, bottom - 2, COLOR_FRAME_LIGHT);
        guiGraphics.fill(left + 4, top + 4, right - 4, bottom - 4, COLOR_PANEL_STEEL);
        drawMainWorkbenchPanel(guiGraphics, left + 8, top + 12, 204, 108);
        drawRequirementsPanel(guiGraphics, left + REQUIREMENT_PANEL_X, top + REQUIREMENT_PANEL_Y,
                REQUIREMENT_PANEL_W, REQUIREMENT_PANEL_H);
        // The inventory panel starts 10 pixels above the first inventory row, which leaves room
        // for the inventory label at y 130, and it spans the image width minus 6 pixels on each
        // side.
        drawInventoryPanel(guiGraphics, left + 6, top + PLAYER_INV_Y - 10, this.imageWidth - 12, 86);
        drawHeaderPlate(guiGraphics, left + 8, top + 7, 126, 16);
        drawBolts(guiGraphics, left, top, right, bottom);
    }

    /**
     * Draws, from back to front, the panel face, the blueprint paper, the bay and its guide lines,
     * then steel and wood insets for the materials, the progress strip and the result area.
     */
    private void drawMainWorkbenchPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, COLOR_SLOT_EDGE);
        guiGraphics.fill(x, y, x + width, y + height, COLOR_PANEL_INNER);
        guiGraphics.fill(x + BLUEPRINT_PAPER_X, y + BLUEPRINT_PAPER_Y,
                x + BLUEPRINT_PAPER_X + BLUEPRINT_PAPER_W, y + BLUEPRINT_PAPER_Y + BLUEPRINT_PAPER_H,
                COLOR_BLUEPRINT_PAPER);
        guiGraphics.fill(x + BLUEPRINT_PAPER_X + 2, y + BLUEPRINT_PAPER_Y + 2,
                x + BLUEPRINT_PAPER_X + BLUEPRINT_PAPER_W - 2, y + BLUEPRINT_PAPER_Y + BLUEPRINT_PAPER_H - 2,
                COLOR_BLUEPRINT_SHADE);
        drawBlueprintBay(guiGraphics, x + BLUEPRINT_BAY_X, y + BLUEPRINT_BAY_Y);
        drawBlueprintPaperDetails(guiGraphics, x, y);

        // These inset offsets are literals relative to the panel origin and are not tied to the
        // slot or progress-bar constants, so moving those constants does not move these
        // backgrounds.
        guiGraphics.fill(x + 50, y + 10, x + 150, y + 71, COLOR_PANEL_STEEL_LIGHT);
        guiGraphics.fill(x + 52, y + 12, x + 148, y + 69, 0xFF173244);
        guiGraphics.fill(x + 50, y + 76, x + 150, y + 90, COLOR_WOOD_DARK);
        guiGraphics.fill(x + 50, y + 78, x + 150, y + 88, COLOR_WOOD);

        guiGraphics.fill(x + 156, y + 27, x + 193, y + 67, COLOR_PANEL_STEEL_LIGHT);
        guiGraphics.fill(x + 158, y + 29, x + 191, y + 65, 0xFF173244);
        guiGraphics.fill(x + 156, y + 72, x + 193, y + 101, COLOR_PANEL_STEEL_LIGHT);
        guiGraphics.fill(x + 158, y + 74, x + 191, y + 99, 0xFF173244);
    }

    /**
     * A wooden frame holding a two-tone paper inset; each ring is one or two pixels thinner than
     * the fill before it.
     */
    private void drawBlueprintBay(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x - 3, y - 3, x + BLUEPRINT_BAY_W + 3, y + BLUEPRINT_BAY_H + 3, COLOR_SLOT_EDGE);
        guiGraphics.fill(x - 1, y - 1, x + BLUEPRINT_BAY_W + 1, y + BLUEPRINT_BAY_H + 1, COLOR_WOOD_DARK);
        guiGraphics.fill(x, y, x + BLUEPRINT_BAY_W, y + BLUEPRINT_BAY_H, COLOR_WOOD);
        guiGraphics.fill(x + 2, y + 2, x + BLUEPRINT_BAY_W - 2, y + BLUEPRINT_BAY_H - 2, COLOR_BLUEPRINT_PAPER);
        guiGraphics.fill(x + 4, y + 4, x + BLUEPRINT_BAY_W - 4, y + BLUEPRINT_BAY_H - 4, COLOR_BLUEPRINT_SHADE);
    }

    /**
     * Guide lines cross the paper as rows at the bay's top and 14 and 28 pixels lower, plus
     * columns 8 and 19 pixels into the bay. Each leaves a gap over the bay widened by 2 pixels on
     * every side.
     */
    private void drawBlueprintPaperDetails(GuiGraphics guiGraphics, int x, int y) {
        int paperLeft = x + BLUEPRINT_PAPER_X + 4;
        int paperRight = x + BLUEPRINT_PAPER_X + BLUEPRINT_PAPER_W - 4;
        int paperTop = y + BLUEPRINT_PAPER_Y + 5;
        int paperBottom = y + BLUEPRINT_PAPER_Y + BLUEPRINT_PAPER_H - 5;
        int bayLeft = x + BLUEPRINT_BAY_X - 2;
        int bayRight = x + BLUEPRINT_BAY_X + BLUEPRINT_BAY_W + 2;
        int bayTop = y + BLUEPRINT_BAY_Y - 2;
        int bayBottom = y + BLUEPRINT_BAY_Y + BLUEPRINT_BAY_H + 2;

        drawPaperGuideLine(guiGraphics, paperLeft, paperRight, bayLeft, bayRight, y + BLUEPRINT_BAY_Y);
        drawPaperGuideLine(guiGraphics, paperLeft, paperRight, bayLeft, bayRight, y + BLUEPRINT_BAY_Y + 14);
        drawPaperGuideLine(guiGraphics, paperLeft, paperRight, bayLeft, bayRight, y + BLUEPRINT_BAY_Y + 28);
        drawPaperGuideColumn(guiGraphics, x + BLUEPRINT_BAY_X + 8, paperTop, paperBottom, bayTop, bayBottom);
        drawPaperGuideColumn(guiGraphics, x + BLUEPRINT_BAY_X + 19, paperTop, paperBottom, bayTop, bayBottom);
    }

    /**
     * Draws the part of a horizontal line before the gap only when the gap starts right of x1, and
     * the part after it only when the gap ends left of x2, so a gap that reaches past either end
     * drops that piece.
     */
    private void drawPaperGuideLine(GuiGraphics guiGraphics, int x1, int x2, int skipStart, int skipEnd, int y) {
        if (skipStart > x1) {
            guiGraphics.hLine(x1, skipStart, y, COLOR_BLUEPRINT_INK);
        }
        if (skipEnd < x2) {
            guiGraphics.hLine(skipEnd, x2, y, COLOR_BLUEPRINT_INK);
        }
    }

    /**
     * Vertical counterpart of drawPaperGuideLine, with the gap given by y coordinates.
     */
    private void drawPaperGuideColumn(GuiGraphics guiGraphics, int x, int y1, int y2, int skipStart, int skipEnd) {
        if (skipStart > y1) {
            guiGraphics.vLine(x, y1, skipStart, COLOR_BLUEPRINT_INK);
        }
        if (skipEnd < y2) {
            guiGraphics.vLine(x, skipEnd, y2, COLOR_BLUEPRINT_INK);
        }
    }

    private void drawRequirementsPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, COLOR_SLOT_EDGE);
        guiGraphics.fill(x, y, x + width, y + height, COLOR_PANEL_STEEL_LIGHT);
        guiGraphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, 0xFF143048);
        // A dark brass strip with a brighter one a pixel shorter at top and bottom, behind the
        // requirements heading drawn later in renderLabels.
        guiGraphics.fill(x + 4, y + 4, x + width - 4, y + 15, COLOR_BRASS_DARK);
        guiGraphics.fill(x + 4, y + 5, x + width - 4, y + 14, COLOR_BRASS);

        // A translucent black backdrop behind the list rows; it stops 14 pixels short of the right
        // edge so the scrollbar sits beside it.
        guiGraphics.fill(x + 4, y + 32, x + width - 14, y + 88, 0x33000000);
        // Converts the GUI-relative scrollbar constants into panel offsets, e.g. x + (326 - 220) =
        // x + 106 and y + (52 - 18) = y + 34.
        drawRequirementScrollbar(guiGraphics, x + REQUIREMENT_SCROLLBAR_X - REQUIREMENT_PANEL_X,
                y + REQUIREMENT_SCROLLBAR_Y - REQUIREMENT_PANEL_Y);
    }

    private void drawInventoryPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, COLOR_SLOT_EDGE);
        guiGraphics.fill(x, y, x + width, y + height, COLOR_INVENTORY_BG);
        guiGraphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, COLOR_INVENTORY_INNER);
        // A lighter title band behind the inventory label, followed by a translucent two-pixel
        // shadow line just below it.
        guiGraphics.fill(x + 4, y + 4, x + width - 4, y + 13, 0xFF718899);
        guiGraphics.fill(x + 4, y + 14, x + width - 4, y + 16, 0x8017222C);
    }

    private void drawHeaderPlate(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, COLOR_SLOT_EDGE);
        guiGraphics.fill(x, y, x + width, y + height, COLOR_BRASS_DARK);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, COLOR_BRASS);
    }

    /**
     * Each corner gets one bolt inset 8 pixels on the top and left sides and 9 on the bottom and
     * right, measured to the bolt's top-left pixel.
     */
    private void drawBolts(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
        drawBolt(guiGraphics, left + 8, top + 8);
        drawBolt(guiGraphics, right - 9, top + 8);
        drawBolt(guiGraphics, left + 8, bottom - 9);
        drawBolt(guiGraphics, right - 9, bottom - 9);
    }

    /**
     * A 3x3 dark square with a 2x2 bright square over its top-left corner.
     */
    private void drawBolt(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x, y, x + 3, y + 3, COLOR_BRASS_DARK);
        guiGraphics.fill(x, y, x + 2, y + 2, COLOR_BRASS);
    }

    private void drawSlotFrames(GuiGraphics guiGraphics) {
        drawSlotFrame(guiGraphics, this.leftPos + SLOT_BLUEPRINT_X, this.topPos + SLOT_BLUEPRINT_Y, COLOR_SLOT_BLUEPRINT);

        for (int i = 0; i < BlueprintWorkbenchBlockEntity.MATERIAL_SLOT_COUNT; i++) {
            int slot = i + BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_START;
            int x = this.leftPos + materialSlotX(i);
            int y = this.topPos + materialSlotY(i);
            // Material slots the current blueprint requires nothing for get the plain empty tint,
            // so the needed slots stand out.
            int required = this.menu.getBlockEntity().getRequiredCountForSlot(slot);
            int tint = required > 0 ? COLOR_SLOT_MATERIAL : COLOR_SLOT_EMPTY;
            drawSlotFrame(guiGraphics, x, y, tint);
        }

        drawSlotFrame(guiGraphics, this.leftPos + SLOT_RESULT_X, this.topPos + SLOT_RESULT_Y, COLOR_SLOT_RESULT);
        // The preview slot gets a frame only; it has no container slot behind it, and its item is
        // drawn by renderResultPreview.
        drawSlotFrame(guiGraphics, this.leftPos + PREVIEW_SLOT_X, this.topPos + PREVIEW_SLOT_Y, COLOR_SLOT_PREVIEW);
        drawPlayerInventoryFrames(guiGraphics);
    }

    private void drawPlayerInventoryFrames(GuiGraphics guiGraphics) {
        // The rows and the hotbar use the same 18-pixel column stride from PLAYER_INV_X, so these
        // frames only line up if the menu's player slots use the same layout.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = this.leftPos + PLAYER_INV_X + col * SLOT_STRIDE;
                int y = this.topPos + PLAYER_INV_Y + row * SLOT_STRIDE;
                drawSlotFrame(guiGraphics, x, y, COLOR_SLOT_EMPTY);
            }
        }

        for (int col = 0; col < 9; col++) {
            int x = this.leftPos + PLAYER_INV_X + col * SLOT_STRIDE;
            int y = this.topPos + HOTBAR_Y;
            drawSlotFrame(guiGraphics, x, y, COLOR_SLOT_EMPTY);
        }
    }

    /**
     * x and y are the item area's top-left; the frame reaches 2 pixels outside it on each side (x
     * - 2 to x + 18), and the highlight lines touch only the top and left edges.
     */
    private void drawSlotFrame(GuiGraphics guiGraphics, int x, int y, int backgroundColor) {
        guiGraphics.fill(x - 2, y - 2, x + 18, y + 18, COLOR_SLOT_EDGE);
        guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF35566F);
        guiGraphics.fill(x, y, x + 16, y + 16, backgroundColor);
        guiGraphics.hLine(x, x + 15, y, COLOR_SLOT_HIGHLIGHT);
        guiGraphics.vLine(x, y, y + 15, COLOR_SLOT_HIGHLIGHT);
    }

    private void renderGhostRequirement(GuiGraphics guiGraphics, int slot, int x, int y) {
        ItemStack required = this.menu.getBlockEntity().getRequiredMaterialForSlot(slot);
        // Slots with no requirement show nothing, even when empty.
        if (required.isEmpty()) {
            return;
        }

        // Empty slots show the required item under a translucent overlay
        ItemStack actual = this.menu.getBlockEntity().getItemHandler().getStackInSlot(slot);
        // An occupied slot gets no ghost, so the real item is not hidden under the required one.
        if (actual.isEmpty()) {
            guiGraphics.renderFakeItem(required, x, y);
            guiGraphics.fill(x, y, x + 16, y + 16, 0x66D8F1FF);
        }
    }

    /**
     * renderFakeItem draws the icon without a count or decorations; the hover tooltip for it is
     * handled in render.
     */
    private void renderResultPreview(GuiGraphics guiGraphics, int x, int y) {
        ItemStack preview = this.menu.getBlockEntity().getPreviewResultStack();
        if (!preview.isEmpty()) {
            guiGraphics.renderFakeItem(preview, x, y);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates here are GUI-relative, because the container screen shifts drawing to
        // leftPos and topPos before calling renderLabels.
        guiGraphics.drawString(this.font, this.title, 12, 11, COLOR_TEXT_DARK, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, 12, this.inventoryLabelY, COLOR_TEXT_PRIMARY, false);

        Component status;
        int statusColor;
        // Status checks run in priority order: a running craft, then a skill failure, then a
        // fatigue failure, then ready, else idle. Each failure is taken from either the menu's
        // live flag or the stored failure reason code.
        if (this.menu.isCrafting()) {
            status = Component.translatable("screen.blueprint.status_crafting");
            statusColor = COLOR_WARNING;
        } else if (this.menu.hasSkillRequirementFailure()
                || this.menu.getFailureReason() == BlueprintWorkbenchBlockEntity.FAILURE_SKILL) {
            status = Component.translatable(
                    "screen.blueprint.status_skill_too_low",
                    this.menu.getBlockEntity().getRequiredSmithingSkill()
            );
            statusColor = COLOR_DANGER;
        } else if (this.menu.hasFatigueRequirementFailure()
                || this.menu.getFailureReason() == BlueprintWorkbenchBlockEntity.FAILURE_FATIGUE) {
            status = Component.translatable(
                    "screen.blueprint.status_fatigue_too_high",
                    this.menu.getCurrentFatigue(),
                    this.menu.getMaxFatigue()
            );
            statusColor = COLOR_DANGER;
        } else if (this.menu.canStartCraft()) {
            status = Component.translatable("screen.blueprint.status_ready");
            statusColor = COLOR_READY;
        } else {
            status = Component.translatable("screen.blueprint.status_idle");
            statusColor = COLOR_TEXT_MUTED;
        }
        // Status and fatigue lines sit at y 106 and 116, inside the lower part of the main
        // workbench panel.
        guiGraphics.drawString(this.font, status, 8, 106, statusColor, false);
        guiGraphics.drawString(
                this.font,
                Component.translatable(
                        "screen.blueprint.current_fatigue",
                        this.menu.getCurrentFatigue(),
                        this.menu.getMaxFatigue()
                ),
                8,
                116,
                COLOR_TEXT_MUTED,
                false
        );

        // Called with x at the list column (224) and y 22, just inside the requirements panel's
        // top at 18, so the heading lands on the brass strip.
        drawRequirementSummary(guiGraphics, REQUIREMENT_LIST_X, 22);
    }

    private void drawRequirementSummary(GuiGraphics guiGraphics, int x, int y) {
        // Clamped again here because the fraction can be changed by input handlers between frames.
        clampRequirementScroll();
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.requirements").getString(), x + 2, y + 2, COLOR_TEXT_DARK, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.result_preview").getString(), x + 28, y + 18, COLOR_TEXT_PRIMARY, false);

        List<ItemStack> requirements = getVisibleRequirements();
        int visibleLines = getVisibleRequirementLineCount();
        int firstLine = getRequirementScrollStart(requirements.size(), visibleLines);

        // Rows are drawn from REQUIREMENT_LIST_Y instead of the y argument, so the list stays at
        // 52, 61, 70 and so on whatever y is passed.
        for (int line = 0; line < visibleLines; line++) {
            int requirementIndex = firstLine + line;
            if (requirementIndex >= requirements.size()) {
                break;
            }

            ItemStack required = requirements.get(requirementIndex);
            int requiredCount = required.getCount();
            // Counts come from the block entity per requirement, so a row turns green once its
            // count reaches the required amount, and stays orange otherwise.
            int currentCount = this.menu.getBlockEntity().getCurrentCountForRequirement(required);
            int color = currentCount >= requiredCount ? COLOR_READY : 0xFFFFB07C;
            int lineY = REQUIREMENT_LIST_Y + line * REQUIREMENT_LINE_H;
            String text = required.getHoverName().getString() + " " + currentCount + "/" + requiredCount;
            // 96 pixels keeps each row inside the 100-pixel list width, clear of the scrollbar.
            text = trimToWidthWithEllipsis(text, 96);
            guiGraphics.drawString(this.font, text, x, lineY, color, false);
        }
    }

    /**
     * Returns the text unchanged if it fits; otherwise it drops one character at a time from the
     * end until prefix plus "..." fits. If even "..." is too wide it returns an empty string, and
     * a prefix that shrinks to nothing returns "..." alone.
     */
    private String trimToWidthWithEllipsis(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = this.font.width(ellipsis);
        if (ellipsisWidth >= maxWidth) {
            return "";
        }

        int length = text.length();
        // Measures the whole prefix each pass, so cost grows with the square of the text length;
        // for short row labels that is a handful of width calls.
        while (length > 0 && this.font.width(text.substring(0, length)) + ellipsisWidth > maxWidth) {
            length--;
        }
        return text.substring(0, length) + ellipsis;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background (the panel included) once.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Tooltips are tried in a fixed order and each shown one returns at once, so at most one
        // tooltip is drawn: progress bar, preview, list row, material slot, then the default slot
        // tooltip.
        if (isHovering(PROGRESS_BAR_X, PROGRESS_BAR_Y, PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT, mouseX, mouseY)) {
            int progress = this.menu.getProgress();
            int maxProgress = Math.max(this.menu.getMaxProgress(), 1);
            // Same zero guard as renderBg; e.g. progress 45 of 60 gives 4500 / 60 = 75 percent,
            // clamped to 0..100.
            int percent = Mth.clamp((int) ((progress * 100F) / maxProgress), 0, 100);
            List<FormattedCharSequence> tooltip = new ArrayList<>();
            tooltip.add(Component.translatable("screen.blueprint.progress", percent).getVisualOrderText());
            tooltip.add(Component.translatable("screen.blueprint.required_skill", this.menu.getBlockEntity().getRequiredSmithingSkill()).getVisualOrderText());
            tooltip.add(Component.translatable("screen.blueprint.required_fatigue", this.menu.getEffectiveRequiredFatigue()).getVisualOrderText());
            tooltip.add(Component.translatable("screen.blueprint.reward_experience", this.menu.getSmithingExperienceReward()).getVisualOrderText());
            tooltip.add(Component.translatable(
                    "screen.blueprint.current_fatigue",
                    this.menu.getCurrentFatigue(),
                    this.menu.getMaxFatigue()
            ).getVisualOrderText());
            guiGraphics.renderTooltip(this.font, tooltip, mouseX, mouseY);
            return;
        }

        // An empty preview falls through, so the list and slot checks below can still run.
        if (isHovering(PREVIEW_SLOT_X, PREVIEW_SLOT_Y, 16, 16, mouseX, mouseY)) {
            ItemStack preview = this.menu.getBlockEntity().getPreviewResultStack();
            if (!preview.isEmpty()) {
                guiGraphics.renderTooltip(this.font, preview, mouseX, mouseY);
                return;
            }
        }

        // A null tooltip means the cursor is between rows or past the last requirement, and the
        // checks continue.
        if (isHovering(REQUIREMENT_LIST_X, REQUIREMENT_LIST_Y, REQUIREMENT_LIST_W, REQUIREMENT_LIST_H, mouseX, mouseY)) {
            Component requirementTooltip = getRequirementTooltip(mouseX, mouseY);
            if (requirementTooltip != null) {
                guiGraphics.renderTooltip(this.font, requirementTooltip, mouseX, mouseY);
                return;
            }
        }

        // Uses the same grid math as the frames, so a slot's hover box always matches the slot
        // drawn for it.
        for (int i = 0; i < BlueprintWorkbenchBlockEntity.MATERIAL_SLOT_COUNT; i++) {
            int slot = i + BlueprintWorkbenchBlockEntity.SLOT_MATERIAL_START;
            int hoverX = materialSlotX(i);
            int hoverY = materialSlotY(i);
            if (isHovering(hoverX, hoverY, 16, 16, mouseX, mouseY)) {
                ItemStack required = this.menu.getBlockEntity().getRequiredMaterialForSlot(slot);
                // A slot with no requirement gets a fixed message instead of a count.
                if (required.isEmpty()) {
                    guiGraphics.renderTooltip(this.font, Component.translatable("screen.blueprint.optional_material_slot"), mouseX, mouseY);
                } else {
                    // This tooltip counts by slot through getCurrentCountForSlot, while the list
                    // rows count per requirement through getCurrentCountForRequirement.
                    int current = this.menu.getBlockEntity().getCurrentCountForSlot(slot);
                    guiGraphics.renderTooltip(
                            this.font,
                            Component.literal(required.getHoverName().getString() + ": " + current + "/" + required.getCount()),
                            mouseX,
                            mouseY
                    );
                }
                return;
            }
        }

        // Only reached when no custom tooltip was shown; it gives the normal item tooltip for a
        // hovered slot.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The hot area is widened by the scrollbar width plus 6 pixels (100 + 8 + 6 = 114 wide),
        // so the wheel also works over the scrollbar, which sits at 326 to 334.
        if (isHovering(
                REQUIREMENT_LIST_X,
                REQUIREMENT_LIST_Y,
                REQUIREMENT_LIST_W + REQUIREMENT_SCROLLBAR_W + 6,
                REQUIREMENT_LIST_H,
                mouseX,
                mouseY
        )) {
            scrollRequirementList(scrollY);
            // Returning true consumes the wheel event so the parent screen does not handle it too.
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button starts a drag, and the first update makes the list jump to the
        // clicked spot on the track.
        if (button == 0 && isHovering(
                REQUIREMENT_SCROLLBAR_X,
                REQUIREMENT_SCROLLBAR_Y,
                REQUIREMENT_SCROLLBAR_W,
                REQUIREMENT_SCROLLBAR_H,
                mouseX,
                mouseY
        )) {
            this.scrollingRequirements = true;
            updateRequirementScrollFromMouse(mouseY);
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Once a drag has started, all drag events go to the scrollbar until the flag is cleared,
        // whichever button is moving.
        if (this.scrollingRequirements) {
            updateRequirementScrollFromMouse(mouseY);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Clears the flag on left release but still passes the event on, so the container screen
        // can finish its own click handling.
        if (button == 0) {
            this.scrollingRequirements = false;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Column from index modulo 5; e.g. index 7 gives column 2, so x = 54 + 2 * 18 = 90.
     */
    private static int materialSlotX(int index) {
        return SLOT_MATERIAL_START_X + (index % MATERIAL_SLOT_COLUMNS) * SLOT_STRIDE;
    }

    /**
     * Row from integer division; e.g. index 7 gives row 1, so y = 19 + 1 * 22 = 41.
     */
    private static int materialSlotY(int index) {
        return SLOT_MATERIAL_START_Y + (index / MATERIAL_SLOT_COLUMNS) * MATERIAL_SLOT_ROW_STRIDE;
    }

    /**
     * Rebuilt on every call with empty stacks removed, so row counts and indexes always match the
     * non-empty requirements at that moment; it runs several times per frame.
     */
    private List<ItemStack> getVisibleRequirements() {
        List<ItemStack> requirements = new ArrayList<>();
        for (ItemStack required : this.menu.getBlockEntity().getRequiredMaterials()) {
            if (!required.isEmpty()) {
                requirements.add(required);
            }
        }
        return requirements;
    }

    private int getVisibleRequirementLineCount() {
        // 54 / 9 = 6 rows; the floor of 1 keeps later divisions and comparisons valid if the list
        // height drops below one line.
        return Math.max(1, REQUIREMENT_LIST_H / REQUIREMENT_LINE_H);
    }

    private int getRequirementScrollStart(int totalRequirements, int visibleLines) {
        int maxStart = Math.max(0, totalRequirements - visibleLines);
        return Mth.clamp((int) Math.round(this.requirementScrollOffset * maxStart), 0, maxStart);
    }

    private void clampRequirementScroll() {
        this.requirementScrollOffset = Mth.clamp(this.requirementScrollOffset, 0D, 1D);
    }

    /**
     * Each wheel event moves exactly one line in the direction of scrollY's sign; a positive
     * scrollY (wheel up) lowers the start line.
     */
    private void scrollRequirementList(double scrollY) {
        List<ItemStack> requirements = getVisibleRequirements();
        int visibleLines = getVisibleRequirementLineCount();
        int maxStart = Math.max(0, requirements.size() - visibleLines);
        // A list that fits has nothing to scroll, and resetting to 0 also avoids dividing by
        // maxStart = 0 below.
        if (maxStart <= 0) {
            this.requirementScrollOffset = 0D;
            return;
        }

        int currentStart = getRequirementScrollStart(requirements.size(), visibleLines);
        int nextStart = Mth.clamp(currentStart - (int) Math.signum(scrollY), 0, maxStart);
        this.requirementScrollOffset = nextStart / (double) maxStart;
    }

    private void drawRequirementScrollbar(GuiGraphics guiGraphics, int x, int y) {
        int trackWidth = REQUIREMENT_SCROLLBAR_W;
        guiGraphics.fill(x, y, x + trackWidth, y + REQUIREMENT_SCROLLBAR_H, COLOR_SCROLL_TRACK);

        List<ItemStack> requirements = getVisibleRequirements();
        int visibleLines = getVisibleRequirementLineCount();
        int totalRequirements = requirements.size();
        // When everything fits, the thumb fills the track minus a 1-pixel margin, showing there is
        // nothing to scroll.
        if (totalRequirements <= visibleLines) {
            guiGraphics.fill(x + 1, y + 1, x + trackWidth - 1, y + REQUIREMENT_SCROLLBAR_H - 1,
                    COLOR_SCROLL_THUMB);
            return;
        }

        // Thumb height is proportional to the visible share but at least 12 pixels; e.g. 6 of 10
        // rows gives 32 pixels, leaving 22 pixels of travel, so an offset of 0.5 places it 11
        // pixels down.
        int thumbHeight = Math.max(12, (int) ((double) visibleLines / totalRequirements * REQUIREMENT_SCROLLBAR_H));
        int maxThumbTravel = REQUIREMENT_SCROLLBAR_H - thumbHeight;
        int thumbOffset = (int) Math.round(this.requirementScrollOffset * maxThumbTravel);
        guiGraphics.fill(x + 1, y + thumbOffset, x + trackWidth - 1, y + thumbOffset + thumbHeight,
                COLOR_SCROLL_THUMB);
        guiGraphics.fill(x + 1, y + thumbOffset, x + trackWidth - 1, y + thumbOffset + 1,
                COLOR_SCROLL_THUMB_HIGHLIGHT);
    }

    /**
     * Maps the cursor over the full track height, not the thumb travel; e.g. 27 pixels below the
     * track top on a 54-pixel track gives 0.5, and positions above or below clamp to 0 or 1.
     */
    private void updateRequirementScrollFromMouse(double mouseY) {
        List<ItemStack> requirements = getVisibleRequirements();
        int visibleLines = getVisibleRequirementLineCount();
        if (requirements.size() <= visibleLines) {
            this.requirementScrollOffset = 0D;
            return;
        }

        double top = this.topPos + REQUIREMENT_SCROLLBAR_Y;
        this.requirementScrollOffset = Mth.clamp(
                (mouseY - top) / REQUIREMENT_SCROLLBAR_H,
                0D,
                1D
        );
    }

    /**
     * Repeats the drawing's row math in screen coordinates: the cursor's offset from the list top
     * is divided by the 9-pixel line height and added to the first visible line. Null is returned
     * when the cursor is outside the list column or the row holds no requirement.
     */
    private Component getRequirementTooltip(int mouseX, int mouseY) {
        List<ItemStack> requirements = getVisibleRequirements();
        int visibleLines = getVisibleRequirementLineCount();
        int firstLine = getRequirementScrollStart(requirements.size(), visibleLines);
        int relativeY = mouseY - (this.topPos + REQUIREMENT_LIST_Y);
        int lineIndex = relativeY / REQUIREMENT_LINE_H;
        int requirementIndex = firstLine + lineIndex;
        boolean inListHorizontally = mouseX >= this.leftPos + REQUIREMENT_LIST_X
                && mouseX <= this.leftPos + REQUIREMENT_LIST_X + REQUIREMENT_LIST_W;
        if (!inListHorizontally || lineIndex < 0 || lineIndex >= visibleLines
                || requirementIndex < 0 || requirementIndex >= requirements.size()) {
            return null;
        }

        ItemStack required = requirements.get(requirementIndex);
        int currentCount = this.menu.getBlockEntity().getCurrentCountForRequirement(required);
        // Same text and count source as the drawn row, but untrimmed, so names cut off with "..."
        // in the list can be read in full here.
        return Component.literal(required.getHoverName().getString() + ": " + currentCount + "/" + required.getCount());
    }
}
