/*
 * Edits a shop entity's buy and sell offers, its title, its NPC name and its villager type and
 * profession from the client. The constructor copies both offer lists from the menu's definition
 * into local lists. Each edit changes the local list first and then sends a ShopEditorPayload to
 * the server with the menu's entity id, an operation name, the current tab and the numbers
 * involved. Only one list is active at a time, and selectedIndex, startIndex and scrollOffs all
 * index into that list. A scroll fraction from 0 to 1 picks which five rows are drawn, and focused
 * text boxes get key and character input before the container screen does.
 */
package com.peldetra.blueprint.client.screen;

import com.peldetra.blueprint.menu.ShopEditorMenu;
import com.peldetra.blueprint.network.ShopEditorPayload;
import com.peldetra.blueprint.shop.ShopOffer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class ShopEditorScreen extends AbstractContainerScreen<ShopEditorMenu> {
    /**
     * Colours are ARGB with a fully opaque alpha byte, the form GuiGraphics.fill and drawString
     * take.
     */
    private static final int BG = 0xFF20252C;
    private static final int PANEL = 0xFF2B3440;
    private static final int PANEL_ALT = 0xFF384756;
    private static final int SLOT = 0xFF151B22;
    private static final int TEXT = 0xFFEAE3D1;
    private static final int TEXT_MUTED = 0xFFC5BCA6;
    private static final int HIGHLIGHT = 0xFF6CB3D8;
    private static final int READY = 0xFF80CF7A;
    private static final int DANGER = 0xFFE37F7F;

    /**
     * Offsets are in GUI pixels from the image's top-left corner: mouse and background code add
     * leftPos/topPos, while renderLabels uses them as they are.
     */
    private static final int LIST_X = 10;
    private static final int LIST_Y = 38;
    private static final int LIST_W = 160;
    private static final int LIST_H = 92;
    /**
     * Five rows of 18 starting 4 pixels into the list give a last row spanning 114 to 130 in y,
     * exactly where the 92-pixel list panel ends.
     */
    private static final int ENTRY_H = 18;
    private static final int VISIBLE_ENTRIES = 5;
    private static final int DETAIL_X = 178;
    private static final int DETAIL_Y = 38;
    private static final int DETAIL_W = 120;
    private static final int DETAIL_H = 92;
    private static final int EDIT_X = 306;
    private static final int EDIT_Y = 38;
    private static final int EDIT_W = 150;
    private static final int EDIT_H = 110;
    /**
     * The scroll track is 8 pixels wide and shares the list's top and height, so thumb positions
     * and list rows line up.
     */
    private static final int SCROLL_X = 174;
    private static final int SCROLL_Y = 38;
    private static final int SCROLL_H = 92;

    /**
     * Local copies that edits change in place, so the list and detail panels show a change
     * immediately instead of waiting for the server.
     */
    private final List<ShopOffer> buyOffers = new ArrayList<>();
    private final List<ShopOffer> sellOffers = new ArrayList<>();
    private final List<VillagerType> villagerTypes = new ArrayList<>();
    private final List<VillagerProfession> villagerProfessions = new ArrayList<>();
    /**
     * True shows buyOffers and false shows sellOffers. The same flag goes into every payload to
     * say which list an index belongs to.
     */
    private boolean buyTab = true;
    private int selectedIndex;
    /**
     * Index of the offer drawn in the first visible row; updateScroll derives it from scrollOffs.
     */
    private int startIndex;
    /**
     * Scroll position as a fraction: 0 is the top of the list and 1 shows its last five rows.
     */
    private float scrollOffs;
    /**
     * Set by a click on the scroll track and cleared by the next click of any kind; while set,
     * drags move the thumb.
     */
    private boolean scrolling;

    private EditBox shopTitleBox;
    private EditBox npcNameBox;
    private EditBox priceBox;
    private EditBox countBox;
    private Button buyTabButton;
    private Button sellTabButton;
    private Button addHeldButton;
    private Button updateButton;
    private Button removeButton;
    private Button applyTitleButton;
    private Button applyNpcNameButton;
    private Button villagerTypeButton;
    private Button villagerProfessionButton;
    /**
     * Positions in the sorted villagerTypes and villagerProfessions lists, shown on the cycle
     * buttons.
     */
    private int villagerTypeIndex;
    private int villagerProfessionIndex;

    /**
     * The offer lists are filled here and not in init, so a resize, which reruns init, keeps local
     * edits.
     */
    public ShopEditorScreen(ShopEditorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 466;
        this.imageHeight = 238;
        this.inventoryLabelY = 138;
        this.buyOffers.addAll(menu.getDefinition().buyOffers());
        this.sellOffers.addAll(menu.getDefinition().sellOffers());
    }

    @Override
    protected void init() {
        super.init();
        loadVillagerDataChoices();
        shopTitleBox = createBox(leftPos + DETAIL_X + 8, topPos + DETAIL_Y + 16, DETAIL_W - 16, menu.getDefinition().title(), 80);
        npcNameBox = createBox(leftPos + DETAIL_X + 8, topPos + DETAIL_Y + 50, DETAIL_W - 16, menu.getNpcName(), 80);
        // The "1" defaults are overwritten by updateSelectionFields at the end of init whenever
        // the active list has an offer.
        priceBox = createBox(leftPos + EDIT_X + 8, topPos + EDIT_Y + 18, 56, "1", 6);
        countBox = createBox(leftPos + EDIT_X + 76, topPos + EDIT_Y + 18, 56, "1", 6);
        // With this filter and a six-character limit, the largest value is 999999, which fits in
        // an int, so parsePositiveInt only falls back on an empty box.
        priceBox.setFilter(this::isDigitsOrEmpty);
        countBox.setFilter(this::isDigitsOrEmpty);

        buyTabButton = addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop.buy_tab"), button -> switchTab(true))
            .bounds(leftPos + 10, topPos + 10, 64, 18)
            .build());
        sellTabButton = addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop.sell_tab"), button -> switchTab(false))
            .bounds(leftPos + 78, topPos + 10, 64, 18)
            .build());
        applyTitleButton = addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop_editor.apply_title"), button -> applyShopTitle())
            .bounds(leftPos + DETAIL_X + 8, topPos + DETAIL_Y + 32, DETAIL_W - 16, 16)
            .build());
        applyNpcNameButton = addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop_editor.apply_npc_name"), button -> applyNpcName())
            .bounds(leftPos + DETAIL_X + 8, topPos + DETAIL_Y + 66, DETAIL_W - 16, 16)
            .build());
        addHeldButton = addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop_editor.add_held"), button -> addHeldOffer())
            .bounds(leftPos + EDIT_X + 8, topPos + EDIT_Y + 46, EDIT_W - 26, 18)
            .build());
        updateButton = addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop_editor.update_offer"), button -> updateSelectedOffer())
            .bounds(leftPos + EDIT_X + 8, topPos + EDIT_Y + 68, EDIT_W - 26, 18)
            .build());
        removeButton = addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.shop_editor.remove_offer"), button -> removeSelectedOffer())
            .bounds(leftPos + EDIT_X + 8, topPos + EDIT_Y + 90, EDIT_W - 26, 18)
            .build());
        villagerTypeButton = addRenderableWidget(Button.builder(villagerTypeLabel(), button -> cycleVillagerType())
            .bounds(leftPos + DETAIL_X + 8, topPos + DETAIL_Y + 84, DETAIL_W - 16, 18)
            .build());
        villagerProfessionButton = addRenderableWidget(Button.builder(villagerProfessionLabel(), button -> cycleVillagerProfession())
            .bounds(leftPos + DETAIL_X + 8, topPos + DETAIL_Y + 106, DETAIL_W - 16, 18)
            .build());

        setInitialVillagerIndices();
        updateSelectionFields();
    }

    /**
     * The length limit is set before the value, so the starting text is held to that limit. The
     * filter is applied later, so it does not judge the starting value.
     */
    private EditBox createBox(int x, int y, int width, String value, int maxLength) {
        EditBox box = new EditBox(font, x, y, width, 16, Component.empty());
        box.setMaxLength(maxLength);
        box.setValue(value);
        addRenderableWidget(box);
        return box;
    }

    private boolean isDigitsOrEmpty(String value) {
        // Empty text is allowed so the user can clear a box before typing. Character.isDigit also
        // accepts digits from other scripts, which Integer.parseInt reads too.
        return value.isEmpty() || value.chars().allMatch(Character::isDigit);
    }

    private void loadVillagerDataChoices() {
        // init runs again when the window is resized, so the lists start empty each time. Sorting
        // by registry id gives a fixed cycling order that does not depend on registration order.
        villagerTypes.clear();
        villagerProfessions.clear();
        // Sorting compares full ids such as "minecraft:plains", so entries from one namespace stay
        // together.
        BuiltInRegistries.VILLAGER_TYPE.stream()
            .sorted(Comparator.comparing(type -> BuiltInRegistries.VILLAGER_TYPE.getKey(type).toString()))
            .forEach(villagerTypes::add);
        BuiltInRegistries.VILLAGER_PROFESSION.stream()
            .sorted(Comparator.comparing(profession -> BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession).toString()))
            .forEach(villagerProfessions::add);
    }

    private void setInitialVillagerIndices() {
        // indexOf returns -1 when the menu's value is not in the list; this clamps it to 0 and
        // shows the first sorted entry without sending anything.
        villagerTypeIndex = Math.max(0, villagerTypes.indexOf(menu.getVillagerType()));
        villagerProfessionIndex = Math.max(0, villagerProfessions.indexOf(menu.getVillagerProfession()));
        villagerTypeButton.setMessage(villagerTypeLabel());
        villagerProfessionButton.setMessage(villagerProfessionLabel());
    }

    private void switchTab(boolean buyTab) {
        // Selection and scroll go back to the top because the old indices refer to the other list.
        // No payload is sent; the tab only travels inside later payloads.
        this.buyTab = buyTab;
        this.selectedIndex = 0;
        this.startIndex = 0;
        this.scrollOffs = 0.0F;
        updateSelectionFields();
    }

    private void applyShopTitle() {
        // Surrounding spaces are dropped and a blank title is ignored. The index, price and count
        // fields are sent as 0.
        String titleValue = shopTitleBox.getValue().trim();
        if (titleValue.isEmpty()) {
            return;
        }
        sendPayload("set_shop_title", 0, 0, 0, titleValue);
    }

    private void applyNpcName() {
        String npcNameValue = npcNameBox.getValue().trim();
        if (npcNameValue.isEmpty()) {
            return;
        }
        sendPayload("set_npc_name", 0, 0, 0, npcNameValue);
    }

    private void cycleVillagerType() {
        if (villagerTypes.isEmpty()) {
            return;
        }
        // Steps one entry forward and wraps: with 7 types, index 6 goes to 0. The full namespaced
        // id is sent, while the label shows only the path.
        villagerTypeIndex = (villagerTypeIndex + 1) % villagerTypes.size();
        VillagerType type = villagerTypes.get(villagerTypeIndex);
        villagerTypeButton.setMessage(villagerTypeLabel());
        sendPayload("set_villager_type", 0, 0, 0, BuiltInRegistries.VILLAGER_TYPE.getKey(type).toString());
    }

    private void cycleVillagerProfession() {
        if (villagerProfessions.isEmpty()) {
            return;
        }
        villagerProfessionIndex = (villagerProfessionIndex + 1) % villagerProfessions.size();
        VillagerProfession profession = villagerProfessions.get(villagerProfessionIndex);
        villagerProfessionButton.setMessage(villagerProfessionLabel());
        sendPayload("set_villager_profession", 0, 0, 0, BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession).toString());
    }

    private Component villagerTypeLabel() {
        if (villagerTypes.isEmpty()) {
            return Component.translatable("screen.blueprint.shop_editor.villager_type");
        }
        ResourceLocation id = BuiltInRegistries.VILLAGER_TYPE.getKey(villagerTypes.get(villagerTypeIndex));
        // The label shows only the id's path, so "minecraft:plains" becomes "Type: plains". The
        // prefix is a literal, not a translation key.
        return Component.literal("Type: " + id.getPath());
    }

    private Component villagerProfessionLabel() {
        if (villagerProfessions.isEmpty()) {
            return Component.translatable("screen.blueprint.shop_editor.villager_profession");
        }
        ResourceLocation id = BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerProfessions.get(villagerProfessionIndex));
        return Component.literal("Job: " + id.getPath());
    }

    private void addHeldOffer() {
        // Uses the main-hand item and returns quietly when the hand is empty or no player is
        // present.
        ItemStack held = minecraft != null && minecraft.player != null ? minecraft.player.getMainHandItem() : ItemStack.EMPTY;
        if (held.isEmpty()) {
            return;
        }
        // Price and count are read before updateSelectionFields rewrites the boxes. An empty box
        // counts as 1, and the box then shows "1".
        int price = parsePositiveInt(priceBox.getValue(), 1);
        int count = parsePositiveInt(countBox.getValue(), 1);
        // Only the held Item is kept. The new offer's item count comes from the count box, not
        // from the held stack.
        getActiveOffers().add(new ShopOffer(held.getItem(), count, price));
        // The new offer is appended, so its index is size minus one. That index is selected and
        // sent, so both sides place it at the same position.
        selectedIndex = getActiveOffers().size() - 1;
        updateSelectionFields();
        sendPayload("add_offer", selectedIndex, price, count, "");
    }

    /**
     * Keeps the offer's item and replaces only count and price. An empty box keeps the current
     * value: an empty price box with a current price of 5 stays 5.
     */
    private void updateSelectedOffer() {
        List<ShopOffer> offers = getActiveOffers();
        if (selectedIndex < 0 || selectedIndex >= offers.size()) {
            return;
        }
        ShopOffer current = offers.get(selectedIndex);
        int price = parsePositiveInt(priceBox.getValue(), current.price());
        int count = parsePositiveInt(countBox.getValue(), current.itemCount());
        offers.set(selectedIndex, new ShopOffer(current.item(), count, price));
        sendPayload("update_offer", selectedIndex, price, count, "");
    }

    private void removeSelectedOffer() {
        List<ShopOffer> offers = getActiveOffers();
        if (selectedIndex < 0 || selectedIndex >= offers.size()) {
            return;
        }
        // The index is captured before selectedIndex is adjusted, so the payload names the row
        // that was actually removed.
        int removedIndex = selectedIndex;
        offers.remove(selectedIndex);
        // Removing the last row moves the selection up: with 3 offers and index 2 removed, 2
        // offers remain and index 1 is selected. Removing the only offer leaves 0 with an empty
        // list.
        if (selectedIndex >= offers.size()) {
            selectedIndex = Math.max(0, offers.size() - 1);
        }
        // A shorter list can end before the old first row.
        updateScroll();
        updateSelectionFields();
        sendPayload("remove_offer", removedIndex, 0, 0, "");
    }

    /**
     * buyTab is read at send time, so a payload always refers to the tab shown when the action
     * ran.
     */
    private void sendPayload(String operation, int offerIndex, int price, int count, String textValue) {
        PacketDistributor.sendToServer(new ShopEditorPayload(menu.getEntityId(), operation, buyTab, offerIndex, price, count, textValue));
    }

    /**
     * The result is at least 1: "0" gives 1, and "" with fallback 4 gives 4. The catch covers
     * empty text and values too large for an int, and the fallback is clamped as well.
     */
    private int parsePositiveInt(String value, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (Exception ignored) {
            return Math.max(1, fallback);
        }
    }

    /**
     * Returns the live list, not a copy; callers add, set and remove on it directly.
     */
    private List<ShopOffer> getActiveOffers() {
        return buyTab ? buyOffers : sellOffers;
    }

    /**
     * Keeps selectedIndex inside the active list and loads the selected offer's price and count
     * into the boxes. Any unsaved typing is discarded on each selection change.
     */
    private void updateSelectionFields() {
        List<ShopOffer> offers = getActiveOffers();
        if (offers.isEmpty()) {
            selectedIndex = 0;
            priceBox.setValue("1");
            countBox.setValue("1");
            return;
        }
        selectedIndex = Mth.clamp(selectedIndex, 0, offers.size() - 1);
        ShopOffer selectedOffer = offers.get(selectedIndex);
        priceBox.setValue(Integer.toString(selectedOffer.price()));
        countBox.setValue(Integer.toString(selectedOffer.itemCount()));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The button for the tab already shown is disabled. Update and remove are disabled while
        // the active list is empty, and their handlers also check bounds.
        buyTabButton.active = !buyTab;
        sellTabButton.active = buyTab;
        boolean hasSelection = !getActiveOffers().isEmpty();
        updateButton.active = hasSelection;
        removeButton.active = hasSelection;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Fills are painted in order: outer frame, inner panel, the three section panels, then the
        // inventory area from y 142, with the list, details and scroll bar on top.
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, BG);
        guiGraphics.fill(leftPos + 4, topPos + 4, leftPos + imageWidth - 4, topPos + imageHeight - 4, PANEL);
        guiGraphics.fill(leftPos + LIST_X, topPos + LIST_Y, leftPos + LIST_X + LIST_W, topPos + LIST_Y + LIST_H, PANEL_ALT);
        guiGraphics.fill(leftPos + DETAIL_X, topPos + DETAIL_Y, leftPos + DETAIL_X + DETAIL_W, topPos + DETAIL_Y + DETAIL_H, PANEL_ALT);
        guiGraphics.fill(leftPos + EDIT_X, topPos + EDIT_Y, leftPos + EDIT_X + EDIT_W, topPos + EDIT_Y + EDIT_H, PANEL_ALT);
        guiGraphics.fill(leftPos + 6, topPos + 142, leftPos + imageWidth - 8, topPos + imageHeight - 8, PANEL_ALT);

        drawOfferList(guiGraphics, mouseX, mouseY);
        drawSelectedOffer(guiGraphics);
        drawScrollBar(guiGraphics);
    }

    private void drawOfferList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<ShopOffer> offers = getActiveOffers();
        // All five row slots are painted even past the end of the list, so empty slots still show.
        // Only rows with an offer get an icon, a name and a price.
        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int offerIndex = startIndex + visible;
            int x = leftPos + LIST_X + 4;
            int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
            int right = leftPos + LIST_X + LIST_W - 4;
            int bottom = y + ENTRY_H - 2;
            boolean hovered = mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom;
            // The selection colour wins over hover. An empty list keeps selectedIndex at 0, so the
            // first empty slot is still highlighted.
            guiGraphics.fill(x, y, right, bottom, offerIndex == selectedIndex ? HIGHLIGHT : hovered ? 0xFF4A5D70 : SLOT);
            if (offerIndex < offers.size()) {
                ShopOffer offer = offers.get(offerIndex);
                guiGraphics.renderItem(offer.createSingleTradeStack(), x + 2, y + 1);
                // The name is cut at 92 pixels so it stays left of the price, which is drawn 24
                // pixels from the row's right edge.
                guiGraphics.drawString(font, trimToWidth(offer.createSingleTradeStack().getHoverName().getString(), 92), x + 22, y + 5, TEXT, false);
                guiGraphics.drawString(font, offer.price() + "", right - 24, y + 5, TEXT_MUTED, false);
            }
        }
    }

    private void drawSelectedOffer(GuiGraphics guiGraphics) {
        List<ShopOffer> offers = getActiveOffers();
        int x = leftPos + DETAIL_X + 8;
        if (offers.isEmpty()) {
            guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.no_offer"), x, topPos + DETAIL_Y + 18, TEXT_MUTED, false);
            return;
        }
        // Relies on selectedIndex being inside the list, which updateSelectionFields and
        // removeSelectedOffer maintain whenever it is non-empty.
        ShopOffer offer = offers.get(selectedIndex);
        guiGraphics.drawString(font, trimToWidth(offer.createSingleTradeStack().getHoverName().getString(), DETAIL_W - 16), x, topPos + DETAIL_Y + 18, TEXT, false);
        guiGraphics.renderItem(offer.createSingleTradeStack(), x, topPos + DETAIL_Y + 38);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.bundle", offer.itemCount()), x + 20, topPos + DETAIL_Y + 42, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.unit_price", offer.price()), x, topPos + DETAIL_Y + 64, TEXT_MUTED, false);
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int x = leftPos + SCROLL_X;
        int y = topPos + SCROLL_Y;
        guiGraphics.fill(x, y, x + 8, y + SCROLL_H, SLOT);
        // With five or fewer offers nothing scrolls, and the thumb stays at the top.
        int maxStart = Math.max(0, getActiveOffers().size() - VISIBLE_ENTRIES);
        int thumbHeight = 14;
        // The thumb travels SCROLL_H minus 14 = 78 pixels, so scrollOffs 0.5 places it 39 pixels
        // below the track top.
        int thumbY = maxStart == 0 ? y : y + (int) ((SCROLL_H - thumbHeight) * scrollOffs);
        guiGraphics.fill(x + 1, thumbY, x + 7, thumbY + thumbHeight, HIGHLIGHT);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // AbstractContainerScreen shifts drawing to leftPos/topPos before calling this, so
        // coordinates here are offsets within the image.
        guiGraphics.drawCenteredString(font, title, imageWidth / 2, 10, TEXT);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.offers"), LIST_X, LIST_Y - 12, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.details"), DETAIL_X, DETAIL_Y - 12, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop_editor.shop_title"), DETAIL_X + 8, DETAIL_Y + 6, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop_editor.npc_name"), DETAIL_X + 8, DETAIL_Y + 40, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop_editor.edit_actions"), EDIT_X, EDIT_Y - 12, TEXT_MUTED, false);
        // The price and bundle translations take an argument; passing "" reuses them as column
        // headings.
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.unit_price", ""), EDIT_X + 8, EDIT_Y + 6, TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("screen.blueprint.shop.bundle", ""), EDIT_X + 76, EDIT_Y + 6, TEXT_MUTED, false);
        guiGraphics.drawString(font, playerInventoryTitle, 8, inventoryLabelY, TEXT, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks on the track start a drag but do not move the thumb; only mouseDragged does.
        scrolling = false;
        if (mouseX >= leftPos + SCROLL_X && mouseX < leftPos + SCROLL_X + 8
            && mouseY >= topPos + SCROLL_Y && mouseY < topPos + SCROLL_Y + SCROLL_H) {
            scrolling = true;
            return true;
        }

        // Rows are tested before super, so a click on a filled row selects it instead of reaching
        // a widget. Clicks on empty slots fall through to super.
        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int offerIndex = startIndex + visible;
            int x = leftPos + LIST_X + 4;
            int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
            int right = leftPos + LIST_X + LIST_W - 4;
            int bottom = y + ENTRY_H - 2;
            if (mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom && offerIndex < getActiveOffers().size()) {
                selectedIndex = offerIndex;
                updateSelectionFields();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrolling) {
            int minY = topPos + SCROLL_Y;
            int maxY = minY + SCROLL_H - 14;
            // The cursor's y is mapped onto the 78-pixel thumb travel: 39 pixels below the top
            // gives 0.5. With 8 offers, maxStart 3, updateScroll then gives startIndex 2.
            this.scrollOffs = Mth.clamp(((float) mouseY - minY) / (maxY - minY), 0.0F, 1.0F);
            updateScroll();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxStart = Math.max(0, getActiveOffers().size() - VISIBLE_ENTRIES);
        if (maxStart > 0) {
            // Dividing by maxStart makes one wheel notch (scrollY 1) move exactly one row. Wheel
            // up gives a positive scrollY and moves toward the top.
            this.scrollOffs = Mth.clamp((float) (scrollOffs - scrollY / maxStart), 0.0F, 1.0F);
            updateScroll();
        }
        // Returns true even when nothing can scroll, so wheel events never reach super.
        return true;
    }

    private void updateScroll() {
        int maxStart = Math.max(0, getActiveOffers().size() - VISIBLE_ENTRIES);
        // Adding 0.5 before the int cast rounds to the nearest row: with maxStart 4 and scrollOffs
        // 0.3, 1.2 plus 0.5 gives row 1. The maximum is recomputed each time, so a list that
        // shrank cannot start past its end.
        this.startIndex = (int) (scrollOffs * maxStart + 0.5);
    }

    private String trimToWidth(String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }
        // Keeps as much text as fits in the width minus the ellipsis, so the cut text plus "..."
        // stays within the width.
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("..."))) + "...";
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // A focused text box sees keys first and keeps every key but Escape, so keys the container
        // screen would otherwise handle go into the text instead.
        if (shopTitleBox != null && shopTitleBox.isFocused() && (shopTitleBox.keyPressed(keyCode, scanCode, modifiers) || shopTitleBox.canConsumeInput() && keyCode != GLFW.GLFW_KEY_ESCAPE)) {
            return true;
        }
        if (npcNameBox != null && npcNameBox.isFocused() && (npcNameBox.keyPressed(keyCode, scanCode, modifiers) || npcNameBox.canConsumeInput() && keyCode != GLFW.GLFW_KEY_ESCAPE)) {
            return true;
        }
        if (priceBox != null && priceBox.isFocused() && (priceBox.keyPressed(keyCode, scanCode, modifiers) || priceBox.canConsumeInput() && keyCode != GLFW.GLFW_KEY_ESCAPE)) {
            return true;
        }
        if (countBox != null && countBox.isFocused() && (countBox.keyPressed(keyCode, scanCode, modifiers) || countBox.canConsumeInput() && keyCode != GLFW.GLFW_KEY_ESCAPE)) {
            return true;
        }
        // Escape that a focused box does not handle falls through to here, so the screen can close
        // while a box has focus.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go only to the focused box, checked in the same order as keyPressed;
        // otherwise they go to the container screen.
        if (shopTitleBox != null && shopTitleBox.isFocused() && shopTitleBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        if (npcNameBox != null && npcNameBox.isFocused() && npcNameBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        if (priceBox != null && priceBox.isFocused() && priceBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        if (countBox != null && countBox.isFocused() && countBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background (the panel included) once.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Over a filled row, the offer's item tooltip is shown and the default slot tooltip is
        // skipped. Rows do not overlap, so the first match is the only one.
        List<ShopOffer> offers = getActiveOffers();
        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int offerIndex = startIndex + visible;
            if (offerIndex >= offers.size()) {
                continue;
            }
            int x = leftPos + LIST_X + 4;
            int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
            int right = leftPos + LIST_X + LIST_W - 4;
            int bottom = y + ENTRY_H - 2;
            if (mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom) {
                guiGraphics.renderTooltip(font, offers.get(offerIndex).createSingleTradeStack(), mouseX, mouseY);
                return;
            }
        }
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
