/*
 * Client screen for a shop container that draws an offer list with a scrollbar, a detail panel for
 * the selected offer, a trade panel with a quantity box, and a currency and status column, all
 * read from the ShopMenu on each frame or tick. Player choices (tab switch, offer pick, quantity,
 * trade) are never applied locally; each is sent as a container button id taken from the menu, and
 * the screen shows the result once the menu's synced state changes. The single scroll state is
 * scrollOffs, a fraction from 0 to 1 that updateScroll turns into startIndex. Drawing, clicks and
 * tooltips all use startIndex to map the four visible rows to offer indices.
 */
package com.peldetra.blueprint.client.screen;

import com.peldetra.blueprint.menu.ShopMenu;
import com.peldetra.blueprint.shop.ShopOffer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class ShopScreen extends AbstractContainerScreen<ShopMenu> {
    /**
     * Colours are ARGB ints with alpha 0xFF, so every fill and text drawn with them is opaque.
     */
    private static final int BG = 0xFF1E232A;
    private static final int PANEL = 0xFF2C3640;
    private static final int PANEL_ALT = 0xFF364451;
    private static final int SLOT = 0xFF182028;
    private static final int HIGHLIGHT = 0xFFCC9A45;
    private static final int TEXT = 0xFFF0E9D8;
    private static final int TEXT_MUTED = 0xFFC8BEA7;
    private static final int READY = 0xFF8CD17D;
    private static final int DANGER = 0xFFE07A7A;

    /**
     * Panel rectangles are offsets from leftPos and topPos; four rows of 18 pixels fill the
     * 72-pixel list height.
     */
    private static final int LIST_X = 12;
    private static final int LIST_Y = 34;
    private static final int LIST_W = 156;
    private static final int LIST_H = 72;
    private static final int ENTRY_H = 18;
    private static final int VISIBLE_ENTRIES = 4;

    private static final int DETAIL_X = 178;
    private static final int DETAIL_Y = 34;
    private static final int DETAIL_W = 142;
    private static final int DETAIL_H = 72;
    private static final int ACTION_X = 178;
    private static final int ACTION_Y = 114;
    private static final int ACTION_W = 142;
    private static final int ACTION_H = 48;
    private static final int STATUS_X = 332;
    private static final int STATUS_Y = 34;
    private static final int STATUS_W = 52;
    private static final int STATUS_H = 128;
    /**
     * The scrollbar track is 8 pixels wide, placed 4 pixels right of the list and as tall as it.
     */
    private static final int SCROLL_X = LIST_X + LIST_W + 4;
    private static final int SCROLL_Y = LIST_Y;
    private static final int SCROLL_H = LIST_H;

    /**
     * Fraction of the scroll range, clamped to 0..1 wherever it is written; startIndex is derived
     * from it and is the first offer row shown.
     */
    private float scrollOffs;
    /**
     * True only while a drag that began on the scrollbar track is in progress; every new click
     * clears it first.
     */
    private boolean scrolling;
    private int startIndex;
    private Button buyTabButton;
    private Button sellTabButton;
    private Button actionButton;
    private EditBox quantityBox;
    /**
     * Last quantity text sent to or received from the server, compared in the responder so a value
     * is not sent twice or echoed back.
     */
    private String lastSyncedQuantity = "";

    public ShopScreen(ShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Both panel size values must be set before init, since the base init centres the screen
        // using them.
        this.imageWidth = 390;
        this.imageHeight = 206;
        this.inventoryLabelY = 94;
    }

    @Override
    protected void init() {
        // The base init computes leftPos and topPos, which every widget position below depends on.
        super.init();

        buyTabButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop.buy_tab"),
                        button -> sendMenuButton(menu.getBuyTabButton()))
                .bounds(leftPos + LIST_X, topPos + 10, 64, 18)
                .build());
        sellTabButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop.sell_tab"),
                        button -> sendMenuButton(menu.getSellTabButton()))
                .bounds(leftPos + LIST_X + 68, topPos + 10, 64, 18)
                .build());

        quantityBox = new EditBox(font, leftPos + ACTION_X + 8, topPos + ACTION_Y + 18, 44, 16,
                Component.translatable("screen.blueprint.shop.quantity"));
        // Three characters limit the typed quantity to at most 999 before clamping.
        quantityBox.setMaxLength(3);
        // The value is set before the responder is attached, so filling in the current quantity
        // does not send a button click.
        quantityBox.setValue(Integer.toString(menu.getSelectedQuantity()));
        quantityBox.setResponder(this::onQuantityChanged);
        this.addRenderableWidget(quantityBox);
        // Recording the initial value keeps the first responder call from resending the quantity
        // the menu already holds.
        lastSyncedQuantity = quantityBox.getValue();

        // Right-aligned in the trade panel: 142 minus 58 leaves the 50-wide button ending 8 pixels
        // from the panel edge.
        actionButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop.trade"),
                        button -> sendMenuButton(menu.getExecuteButton()))
                .bounds(leftPos + ACTION_X + ACTION_W - 58, topPos + ACTION_Y + 16, 50, 18)
                .build());
    }

    /**
     * Runs on every change of the box, including changes it makes itself through setValue, so each
     * correcting setValue returns and lets the nested call finish. For example, typing "12a" is
     * rewritten to "12", and that nested call then clamps and sends 12.
     */
    private void onQuantityChanged(String value) {
        String digitsOnly = value.replaceAll("[^0-9]", "");
        if (!digitsOnly.equals(value)) {
            quantityBox.setValue(digitsOnly);
            return;
        }

        // An empty box is left as it is so the player can clear it and type a new number; nothing
        // is sent.
        if (digitsOnly.isEmpty()) {
            return;
        }

        int requested;
        try {
            requested = Integer.parseInt(digitsOnly);
        } catch (NumberFormatException ignored) {
            // Any text that fails to parse falls back to a quantity of 1.
            requested = 1;
        }

        ShopOffer offer = menu.getSelectedOffer();
        // The upper bound is at least 1, so the clamp range stays valid when no trades are
        // available. For example, requesting 50 with 12 available rewrites the box to "12", and
        // "007" becomes "7" because the texts differ.
        int max = Math.max(1, menu.getAvailableTradeCount(offer));
        int clamped = Mth.clamp(requested, 1, max);
        String clampedText = Integer.toString(clamped);
        if (!clampedText.equals(digitsOnly)) {
            quantityBox.setValue(clampedText);
            return;
        }

        // Only a value that differs from the last synced one becomes a quantity button click.
        if (!clampedText.equals(lastSyncedQuantity)) {
            lastSyncedQuantity = clampedText;
            sendMenuButton(menu.getQuantityButton(clamped));
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The tab for the current mode is disabled, so only the other tab can be pressed.
        buyTabButton.active = !menu.isBuyMode();
        sellTabButton.active = menu.isBuyMode();
        actionButton.setMessage(Component.translatable(menu.isBuyMode()
                ? "screen.blueprint.shop.buy_action"
                : "screen.blueprint.shop.sell_action"));
        // Trading is enabled only while the menu reports at least one affordable or sellable trade
        // for the selection.
        actionButton.active = menu.getAvailableTradeCount(menu.getSelectedOffer()) > 0;
        // The other tab may list fewer offers, so the first row is worked out again.
        updateScroll();

        String syncedQuantity = Integer.toString(menu.getSelectedQuantity());
        // The server value replaces the box only while it is unfocused, so a tick does not
        // overwrite what the player is typing. It is recorded as synced first, so the responder
        // does not send it back.
        if (!quantityBox.isFocused() && !syncedQuantity.equals(quantityBox.getValue())) {
            lastSyncedQuantity = syncedQuantity;
            quantityBox.setValue(syncedQuantity);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Background drawing uses screen coordinates, so each rectangle adds leftPos and topPos.
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, BG);
        guiGraphics.fill(leftPos + 4, topPos + 4, leftPos + imageWidth - 4, topPos + imageHeight - 4, PANEL);

        guiGraphics.fill(leftPos + LIST_X, topPos + LIST_Y, leftPos + LIST_X + LIST_W, topPos + LIST_Y + LIST_H, PANEL_ALT);
        guiGraphics.fill(leftPos + DETAIL_X, topPos + DETAIL_Y, leftPos + DETAIL_X + DETAIL_W, topPos + DETAIL_Y + DETAIL_H, PANEL_ALT);
        guiGraphics.fill(leftPos + ACTION_X, topPos + ACTION_Y, leftPos + ACTION_X + ACTION_W, topPos + ACTION_Y + ACTION_H, PANEL_ALT);
        guiGraphics.fill(leftPos + STATUS_X, topPos + STATUS_Y, leftPos + STATUS_X + STATUS_W, topPos + STATUS_Y + STATUS_H, PANEL_ALT);
        // Lower panel behind the player inventory, starting at y 90 just above the inventory
        // label.
        guiGraphics.fill(leftPos + 6, topPos + 90, leftPos + imageWidth - 8, topPos + imageHeight - 8, PANEL_ALT);

        // Contents are drawn after all panel fills so they sit on top of them.
        drawOfferList(guiGraphics, mouseX, mouseY);
        drawDetails(guiGraphics);
        drawStatus(guiGraphics);
        drawScrollBar(guiGraphics);
    }

    /**
     * Always draws four row backgrounds; rows past the end of the offer list stay empty. The
     * selected index takes priority over hover for the row colour.
     */
    private void drawOfferList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<ShopOffer> offers = menu.getVisibleOffers();
        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int offerIndex = startIndex + visible;
            int x = leftPos + LIST_X + 4;
            int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
            int right = leftPos + LIST_X + LIST_W - 4;
            int bottom = y + ENTRY_H - 2;
            boolean hovered = mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom;
            guiGraphics.fill(x, y, right, bottom, offerIndex == menu.getSelectedOfferIndex() ? HIGHLIGHT : hovered ? 0xFF536779 : SLOT);

            if (offerIndex < offers.size()) {
                ShopOffer offer = offers.get(offerIndex);
                guiGraphics.renderItem(offer.createSingleTradeStack(), x + 2, y + 1);
                // 98 pixels is the gap between the name start at x + 22 and the count at right -
                // 28 in a 148-pixel row.
                String text = trimToWidth(offer.createSingleTradeStack().getHoverName().getString(), 98);
                guiGraphics.drawString(font, text, x + 22, y + 5, TEXT, false);
                guiGraphics.drawString(font, "x" + offer.itemCount(), right - 28, y + 5, TEXT_MUTED, false);
            }
        }
    }

    /**
     * Shows a placeholder when nothing is selected; otherwise the icon, bundle size, unit price
     * and total use the current selected quantity.
     */
    private void drawDetails(GuiGraphics guiGraphics) {
        ShopOffer offer = menu.getSelectedOffer();
        if (offer == null) {
            guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.no_offer"),
                    leftPos + DETAIL_X + 8, topPos + DETAIL_Y + 8, TEXT_MUTED, false);
            return;
        }

        ItemStack stack = offer.createDisplayStack(menu.getSelectedQuantity());
        int x = leftPos + DETAIL_X + 8;
        // 126 is the detail width less 8 pixels of padding on each side.
        guiGraphics.drawString(font, trimToWidth(stack.getHoverName().getString(), 126), x, topPos + DETAIL_Y + 8, TEXT, false);
        guiGraphics.renderItem(stack, x, topPos + DETAIL_Y + 24);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.bundle", offer.itemCount()), x + 20, topPos + DETAIL_Y + 28, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.unit_price", offer.price()), x, topPos + DETAIL_Y + 48, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.total_price", menu.getTradeValue(offer, menu.getSelectedQuantity())), x, topPos + DETAIL_Y + 60, TEXT_MUTED, false);
    }

    /**
     * The currency label, icon or "$" fallback, and balance sit above the available-trade count,
     * which is green when above zero and red otherwise.
     */
    private void drawStatus(GuiGraphics guiGraphics) {
        ShopOffer offer = menu.getSelectedOffer();
        guiGraphics.drawCenteredString(font, Component.translatable(menu.getCurrencyLabelKey()), leftPos + STATUS_X + STATUS_W / 2, topPos + STATUS_Y + 8, TEXT);
        if (menu.hasCurrencyDisplayItem()) {
            // Item icons are 16 pixels wide, so subtracting 8 centres the icon in the column.
            guiGraphics.renderItem(menu.getCurrencyStack(), leftPos + STATUS_X + (STATUS_W / 2) - 8, topPos + STATUS_Y + 24);
        } else {
            guiGraphics.drawCenteredString(font, "$", leftPos + STATUS_X + STATUS_W / 2, topPos + STATUS_Y + 26, HIGHLIGHT);
        }
        guiGraphics.drawCenteredString(font, Integer.toString(menu.getCurrencyCount()), leftPos + STATUS_X + STATUS_W / 2, topPos + STATUS_Y + 44, TEXT_MUTED);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.blueprint.shop.available"), leftPos + STATUS_X + STATUS_W / 2, topPos + STATUS_Y + 64, TEXT_MUTED);
        int available = menu.getAvailableTradeCount(offer);
        guiGraphics.drawCenteredString(font, Integer.toString(available), leftPos + STATUS_X + STATUS_W / 2, topPos + STATUS_Y + 78, available > 0 ? READY : DANGER);
        guiGraphics.drawCenteredString(font, Component.translatable(menu.isBuyMode() ? "screen.blueprint.shop.mode_buy" : "screen.blueprint.shop.mode_sell"), leftPos + STATUS_X + STATUS_W / 2, topPos + STATUS_Y + 102, HIGHLIGHT);
    }

    /**
     * The 14-pixel thumb travels over 72 - 14 = 58 pixels, so scrollOffs 0.5 places it 29 pixels
     * down; it is pinned at the top when all offers fit.
     */
    private void drawScrollBar(GuiGraphics guiGraphics) {
        int x = leftPos + SCROLL_X;
        int y = topPos + SCROLL_Y;
        guiGraphics.fill(x, y, x + 8, y + SCROLL_H, SLOT);
        int maxStart = Math.max(0, menu.getOfferCount() - VISIBLE_ENTRIES);
        int thumbHeight = 14;
        int thumbY = maxStart == 0 ? y : y + (int) ((SCROLL_H - thumbHeight) * scrollOffs);
        guiGraphics.fill(x + 1, thumbY, x + 7, thumbY + thumbHeight, HIGHLIGHT);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Labels use coordinates relative to the panel, because the base screen translates by
        // leftPos and topPos before calling this.
        guiGraphics.drawCenteredString(font, title, imageWidth / 2, 10, TEXT);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.offers"), LIST_X, LIST_Y - 12, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.details"), DETAIL_X, DETAIL_Y - 12, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.trade"), ACTION_X, ACTION_Y - 12, TEXT_MUTED, false);
        guiGraphics.drawString(font, this.playerInventoryTitle, 8, this.inventoryLabelY, TEXT, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.quantity"), ACTION_X + 8, ACTION_Y + 6, TEXT_MUTED, false);
    }

    /**
     * A press on the track only starts dragging; the thumb moves on the next drag event. Row hit
     * testing repeats the drawOfferList geometry and must stay in step with it.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        scrolling = false;
        if (mouseX >= leftPos + SCROLL_X && mouseX < leftPos + SCROLL_X + 8
                && mouseY >= topPos + SCROLL_Y && mouseY < topPos + SCROLL_Y + SCROLL_H) {
            scrolling = true;
            return true;
        }

        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int offerIndex = startIndex + visible;
            int x = leftPos + LIST_X + 4;
            int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
            int right = leftPos + LIST_X + LIST_W - 4;
            int bottom = y + ENTRY_H - 2;
            if (mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom && offerIndex < menu.getOfferCount()) {
                // The offer index doubles as the menu button id for selecting that offer
                sendMenuButton(offerIndex);
                return true;
            }
        }

        // Clicks outside the track and rows go to the base screen, which handles widgets and
        // inventory slots.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer's y over the 58-pixel thumb range to a fraction, so the pointer at minY +
     * 29 gives 0.5.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrolling) {
            int minY = topPos + SCROLL_Y;
            int maxY = minY + SCROLL_H - 14;
            scrollOffs = Mth.clamp(((float) mouseY - minY) / (maxY - minY), 0.0F, 1.0F);
            updateScroll();
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Each wheel notch moves by 1/maxStart, which is one row; subtraction makes upward scrolling
     * (positive scrollY) move toward the first offer. With 10 offers, maxStart is 6 and one notch
     * down adds 1/6.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxStart = Math.max(0, menu.getOfferCount() - VISIBLE_ENTRIES);
        if (maxStart > 0) {
            scrollOffs = Mth.clamp((float) (scrollOffs - scrollY / maxStart), 0.0F, 1.0F);
            updateScroll();
        }

        // Scroll events are consumed even when the list fits and nothing moves.
        return true;
    }

    /**
     * Rounds to the nearest row; with scrollOffs 0.45 and maxStart 6, 2.7 + 0.5 truncates to 3. An
     * offer count of four or fewer gives maxStart 0 and always row 0.
     */
    private void updateScroll() {
        int maxStart = Math.max(0, menu.getOfferCount() - VISIBLE_ENTRIES);
        startIndex = (int) (scrollOffs * maxStart + 0.5);
    }

    /**
     * Reports a container button click for this menu's id through the game mode, and does nothing
     * when no game mode exists.
     */
    private void sendMenuButton(int id) {
        Minecraft minecraft = this.minecraft;
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Text that already fits is returned as is; otherwise it is cut to the width left after the
     * ellipsis, so the result fits in width.
     */
    private String trimToWidth(String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }

        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("..."))) + "...";
    }

    /**
     * A hovered offer row shows that offer's item tooltip and returns early, so the slot tooltip
     * below is not drawn as well.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background (the panel included) once.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        List<ShopOffer> offers = menu.getVisibleOffers();
        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int offerIndex = startIndex + visible;
            if (offerIndex < offers.size()) {
                int x = leftPos + LIST_X + 4;
                int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
                int right = leftPos + LIST_X + LIST_W - 4;
                int bottom = y + ENTRY_H - 2;
                if (mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom) {
                    guiGraphics.renderTooltip(font, offers.get(offerIndex).createSingleTradeStack(), mouseX, mouseY);
                    return;
                }
            }
        }

        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The focused quantity box gets keys first and keeps every key but Escape, so keys such as
        // the inventory key edit the number instead of closing the screen.
        if (quantityBox != null && quantityBox.isFocused() && (quantityBox.keyPressed(keyCode, scanCode, modifiers) || quantityBox.canConsumeInput() && keyCode != GLFW.GLFW_KEY_ESCAPE)) {
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * While the quantity box is focused it gets typed characters first; any non-digit it accepts
     * is stripped by the responder.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (quantityBox != null && quantityBox.isFocused() && quantityBox.charTyped(codePoint, modifiers)) {
            return true;
        }

        return super.charTyped(codePoint, modifiers);
    }
}
