/*
 * Draws and drives the client side of a crafting workstation: a searchable recipe list, a detail
 * panel for the selected recipe with its ingredients scaled to the chosen quantity, a quantity
 * box, a craft button and a progress bar. Recipe selection, quantity and crafting reach the server
 * as inventory button clicks, using ids taken from the menu. The menu's synced values decide what
 * is drawn each frame. The search box rebuilds a list of indices into the menu's recipes, and
 * drawing, clicking, scrolling and tooltips all map visible rows through that list. The recipe
 * list and the ingredient list each keep a 0..1 scroll offset and a first visible row derived from
 * it.
 */
package com.peldetra.blueprint.client.screen;

import com.peldetra.blueprint.artisan.ArtisanRecipeEntry;
import com.peldetra.blueprint.menu.ArtisanWorkstationMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Screen for the workstation menu; every layout constant below is a pixel offset from
 * leftPos/topPos, and two scroll states and the quantity sync record are its only mutable fields
 * besides widgets.
 */
public class ArtisanWorkstationScreen extends AbstractContainerScreen<ArtisanWorkstationMenu> {
    /**
     * ARGB colours written as signed ints, passed straight to fill and drawString.
     */
    private static final int BG = -14932691;
    private static final int PANEL = -14076092;
    private static final int PANEL_ALT = -13416874;
    private static final int HIGHLIGHT = -10640424;
    private static final int SLOT = -15327192;
    private static final int TEXT = -1576454;
    private static final int TEXT_MUTED = -5454893;
    private static final int READY = -8203917;
    private static final int DANGER = -1934983;

    /**
     * LIST_H holds exactly VISIBLE_ENTRIES rows of ENTRY_H: 4 × 18 = 72 px.
     */
    private static final int LIST_X = 12;
    private static final int LIST_Y = 50;
    private static final int LIST_W = 140;
    private static final int LIST_H = 72;
    private static final int ENTRY_H = 18;
    private static final int VISIBLE_ENTRIES = 4;

    private static final int SEARCH_X = 16;
    private static final int SEARCH_Y = 30;
    private static final int SEARCH_W = 132;

    private static final int DETAIL_X = 164;
    private static final int DETAIL_Y = 28;
    private static final int DETAIL_W = 150;
    private static final int DETAIL_H = 118;
    private static final int DETAIL_INNER_X = 172;
    private static final int DETAIL_INNER_Y = 36;
    private static final int PREVIEW_TEXT_Y = 46;
    private static final int PREVIEW_META_Y = 66;
    private static final int PREVIEW_TIME_Y = 78;
    private static final int PREVIEW_SKILL_Y = 92;
    private static final int INGREDIENTS_Y = 110;
    /**
     * When the selected recipe needs a skill, the ingredient section moves 14 px lower to make
     * room for the skill line drawn at PREVIEW_SKILL_Y.
     */
    private static final int INGREDIENTS_Y_WITH_SKILL = 124;
    private static final int INGREDIENTS_H = 34;
    private static final int INGREDIENT_ENTRY_H = 18;
    private static final int VISIBLE_INGREDIENTS = 2;

    /**
     * The recipe scroll track sits 4 px right of the list: 12 + 140 + 4 = 156.
     */
    private static final int SCROLL_X = LIST_X + LIST_W + 4;
    private static final int SCROLL_Y = LIST_Y;
    private static final int SCROLL_H = LIST_H;
    /**
     * The detail panel ends at 164 + 150 = 314, and when ingredients scroll their panel stops at
     * 314 − 12 = 302, leaving this 8 px track at 304..312.
     */
    private static final int INGREDIENT_SCROLL_X = 304;
    private static final int INGREDIENT_SCROLL_Y = INGREDIENTS_Y;
    private static final int INGREDIENT_SCROLL_H = INGREDIENTS_H;

    private static final int OUTPUT_X = 324;
    private static final int OUTPUT_Y = 28;
    private static final int OUTPUT_W = 54;
    private static final int OUTPUT_H = 108;
    private static final int RESULT_SLOT_X = 346;
    private static final int RESULT_SLOT_Y = 54;

    private static final int CONTROLS_X = DETAIL_X;
    private static final int CONTROLS_Y = 150;
    private static final int CONTROLS_W = 214;
    private static final int CONTROLS_H = 48;

    private static final int PROGRESS_X = DETAIL_X;
    private static final int PROGRESS_Y = 198;
    private static final int PROGRESS_W = 140;
    private static final int PROGRESS_H = 6;

    /**
     * Offset in 0..1 along the recipe track; startIndex is always recomputed from it by
     * updateScroll, and scrolling is true only while a drag that began on the track is in
     * progress.
     */
    private float scrollOffs;
    private boolean scrolling;
    private int startIndex;
    /**
     * Same three values for the ingredient list, recomputed by updateIngredientScroll.
     */
    private float ingredientScrollOffs;
    private boolean ingredientScrolling;
    private int ingredientStartIndex;
    private Button craftButton;
    private EditBox quantityBox;
    private EditBox searchBox;
    /**
     * Text of the quantity last sent to or taken from the server, so an unchanged value is not
     * sent again.
     */
    private String lastSyncedQuantity = "";
    /**
     * Positions in menu.getRecipes() whose names match the search, kept in list order.
     */
    private final List<Integer> filteredRecipeIndices = new ArrayList<>();

    public ArtisanWorkstationScreen(ArtisanWorkstationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // A 390 × 224 image; the inventory label at y 130 sits inside the strip renderBg fills
        // from y 126.
        this.imageWidth = 390;
        this.imageHeight = 224;
        this.inventoryLabelY = 130;
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, which every widget position below depends on, so it
        // must run first.
        super.init();

        searchBox = new EditBox(this.font, this.leftPos + SEARCH_X, this.topPos + SEARCH_Y, SEARCH_W, 16,
                Component.literal("Search"));
        searchBox.setMaxLength(40);
        searchBox.setBordered(true);
        searchBox.setHint(Component.literal("Search"));
        // Every edit of the search text refilters and scrolls the list back to the top.
        searchBox.setResponder(value -> this.rebuildFilteredRecipes());
        this.addRenderableWidget(searchBox);

        quantityBox = new EditBox(this.font, this.leftPos + CONTROLS_X + 8, this.topPos + CONTROLS_Y + 14, 58, 16,
                Component.translatable("screen.blueprint.artisan.quantity"));
        // Three characters caps a typed quantity at 999 before clamping.
        quantityBox.setMaxLength(3);
        quantityBox.setBordered(true);
        // The value is set before the responder is attached, so seeding the box sends nothing; the
        // seeded text is then recorded as synced.
        quantityBox.setValue(Integer.toString(menu.getSelectedQuantity()));
        quantityBox.setResponder(this::onQuantityChanged);
        this.addRenderableWidget(quantityBox);
        lastSyncedQuantity = quantityBox.getValue();

        craftButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.blueprint.artisan.craft"),
                this::onCraftPressed)
                .bounds(this.leftPos + CONTROLS_X + CONTROLS_W - 62, this.topPos + CONTROLS_Y + 12, 54, 18)
                .build());
        // Fills the filtered list once, since the responder only fires on later edits.
        this.rebuildFilteredRecipes();
    }

    /**
     * Runs on every edit of the quantity box. Non-digits are stripped and the text reset, which
     * runs this responder again with clean text; a number is then clamped and, if changed, reset
     * the same way; only a settled value that differs from the last synced one is sent. With
     * maxCraftable 5, typing "12a" sets "12", the next pass sets "5", and the third pass sends 5
     * once.
     */
    private void onQuantityChanged(String value) {
        if (quantityBox == null) {
            return;
        }

        String digitsOnly = value.replaceAll("[^0-9]", "");
        if (!digitsOnly.equals(value)) {
            quantityBox.setValue(digitsOnly);
            return;
        }

        // An empty box sends nothing, so the player can clear it before typing; once focus leaves,
        // containerTick restores the server's value.
        if (digitsOnly.isEmpty()) {
            return;
        }

        int requested;
        try {
            requested = Integer.parseInt(digitsOnly);
        } catch (NumberFormatException ignored) {
            // Unparseable digits fall back to the menu's current quantity.
            requested = menu.getSelectedQuantity();
        }
        // Math.max(1, …) keeps the upper bound at least 1, so a maxCraftable of 0 still yields 1
        // rather than an inverted range.
        int clamped = Mth.clamp(requested, 1, Math.max(1, menu.getMaxCraftable()));
        String clampedText = Integer.toString(clamped);
        if (!clampedText.equals(digitsOnly)) {
            quantityBox.setValue(clampedText);
            return;
        }

        if (!clampedText.equals(lastSyncedQuantity)) {
            lastSyncedQuantity = clampedText;
            // The quantity travels inside a button id that the menu builds from it.
            sendMenuButton(menu.getQuantitySetButtonId(clamped));
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();

        boolean crafting = menu.isCrafting();
        // The button is enabled only when a player exists and the menu reports the selected recipe
        // craftable for that player.
        craftButton.active = minecraft != null && minecraft.player != null && menu.canCraftSelected(minecraft.player);
        quantityBox.setEditable(!crafting);

        String syncedQuantity = Integer.toString(menu.getSelectedQuantity());
        // The server's quantity overwrites the box only while it is unfocused, so it never
        // clobbers what the player is typing. It is recorded as synced first, so a value the
        // responder clamps is the one left recorded.
        if (!quantityBox.isFocused() && !syncedQuantity.equals(quantityBox.getValue())) {
            lastSyncedQuantity = syncedQuantity;
            quantityBox.setValue(syncedQuantity);
        }

        // While the player types, a falling maximum still clamps the box: with 20 typed and
        // maxCraftable now 8, setValue runs the responder, which sends 8 if it differs from the
        // last synced text, and the following assignment records "8" either way.
        if (quantityBox.isFocused() && !quantityBox.getValue().isEmpty()) {
            int current = Integer.parseInt(quantityBox.getValue());
            int clamped = Mth.clamp(current, 1, Math.max(1, menu.getMaxCraftable()));
            if (clamped != current) {
                String clampedText = Integer.toString(clamped);
                quantityBox.setValue(clampedText);
                lastSyncedQuantity = clampedText;
            }
        }
    }

    /**
     * Only a request is sent; the craft itself happens wherever that button id is handled.
     */
    private void onCraftPressed(Button button) {
        sendMenuButton(menu.getCraftButtonId());
    }

    /**
     * Sends a container button click for this menu's containerId; without a game mode nothing is
     * sent.
     */
    private void sendMenuButton(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        guiGraphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, BG);
        guiGraphics.fill(left + 4, top + 4, left + this.imageWidth - 4, top + this.imageHeight - 4, PANEL);

        guiGraphics.fill(left + LIST_X, top + LIST_Y, left + LIST_X + LIST_W, top + LIST_Y + LIST_H, PANEL_ALT);
        guiGraphics.fill(left + DETAIL_X, top + DETAIL_Y, left + DETAIL_X + DETAIL_W, top + DETAIL_Y + DETAIL_H, PANEL_ALT);
        guiGraphics.fill(left + OUTPUT_X, top + OUTPUT_Y, left + OUTPUT_X + OUTPUT_W, top + OUTPUT_Y + OUTPUT_H, PANEL_ALT);
        guiGraphics.fill(left + CONTROLS_X, top + CONTROLS_Y, left + CONTROLS_X + CONTROLS_W, top + CONTROLS_Y + CONTROLS_H, PANEL_ALT);
        guiGraphics.fill(left + 6, top + 126, left + this.imageWidth - 8, top + this.imageHeight - 8, PANEL_ALT);

        // A 24 px square around the 16 px result slot, with 4 px margin on each side.
        guiGraphics.fill(left + RESULT_SLOT_X - 4, top + RESULT_SLOT_Y - 4, left + RESULT_SLOT_X + 20, top + RESULT_SLOT_Y + 20, SLOT);

        drawRecipeList(guiGraphics, mouseX, mouseY);
        drawRecipeDetails(guiGraphics);
        drawProgress(guiGraphics);
        drawScrollBar(guiGraphics);
    }

    /**
     * Draws all four row backgrounds even past the end of the filtered list; only rows that map to
     * a recipe get an icon and name. Row 2, for example, spans topPos + 90 to topPos + 106.
     */
    private void drawRecipeList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int filteredIndex = startIndex + visible;
            int x = leftPos + LIST_X + 4;
            int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
            int right = leftPos + LIST_X + LIST_W - 4;
            int bottom = y + ENTRY_H - 2;

            boolean hovered = mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom;

            int recipeIndex = getActualRecipeIndex(filteredIndex);
            // The selection colour takes precedence over the hover colour.
            guiGraphics.fill(x, y, right, bottom,
                    recipeIndex == menu.getSelectedRecipeIndex() ? HIGHLIGHT : hovered ? -12230283 : SLOT);

            if (recipeIndex >= 0) {
                ArtisanRecipeEntry recipe = menu.getRecipes().get(recipeIndex);
                guiGraphics.renderItem(recipe.result(), x + 2, y + 1);
                // LIST_W − 34 = 106 px for the name, leaving room for the icon and padding.
                String name = this.trimToWidth(recipe.result().getHoverName().getString(), LIST_W - 34);
                guiGraphics.drawString(this.font, name, x + 22, y + 5, TEXT, false);
            }
        }
    }

    /**
     * Draws nothing without a selection; otherwise the name, icon, quantity, total time, an
     * optional skill line, then the ingredient rows for the current scroll position with have/need
     * counts.
     */
    private void drawRecipeDetails(GuiGraphics guiGraphics) {
        ArtisanRecipeEntry recipe = menu.getSelectedRecipe();
        if (recipe == null) {
            return;
        }

        int x = leftPos + DETAIL_INNER_X;
        int y = topPos + DETAIL_INNER_Y;
        guiGraphics.drawString(this.font, this.trimToWidth(recipe.result().getHoverName().getString(), DETAIL_W - 20), x, y, TEXT, false);

        guiGraphics.renderItem(recipe.result(), x, topPos + PREVIEW_TEXT_Y);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.result"), x + 20, topPos + PREVIEW_TEXT_Y + 5, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.quantity", menu.getSelectedQuantity()), x, topPos + PREVIEW_META_Y, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.total_time", this.formatSeconds(menu.getSelectedCraftTime())), x, topPos + PREVIEW_TIME_Y, TEXT_MUTED, false);

        int ingredientSectionY = menu.selectedRecipeRequiresSkill() ? INGREDIENTS_Y_WITH_SKILL : INGREDIENTS_Y;

        if (menu.selectedRecipeRequiresSkill()) {
            // Unlocked and locked skills use different text keys and colours, READY or DANGER.
            String requiredSkillText = Component.translatable(menu.isSelectedSkillUnlocked()
                    ? "screen.blueprint.artisan.required_skill_unlocked"
                    : "screen.blueprint.artisan.required_skill",
                    Component.translatable(menu.getSelectedRecipeRequiredSkillNameKey())).getString();
            guiGraphics.drawString(this.font, this.trimToWidth(requiredSkillText, DETAIL_W - 16), x, topPos + PREVIEW_SKILL_Y,
                    menu.isSelectedSkillUnlocked() ? READY : DANGER, false);
        }

        // The section label sits 10 px above the ingredient panel, wherever the skill line puts
        // it.
        int labelY = topPos + ingredientSectionY - 10;
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.ingredients"), x, labelY, TEXT_MUTED, false);

        List<ItemStack> ingredients = recipe.ingredients();
        boolean needsIngredientScroll = ingredients.size() > VISIBLE_INGREDIENTS;
        // When a scroll bar is needed the panel stops 12 px short of the detail panel's edge
        // instead of 4, leaving room for the track.
        int ingredientPanelRight = leftPos + DETAIL_X + DETAIL_W - (needsIngredientScroll ? 12 : 4);
        guiGraphics.fill(leftPos + DETAIL_INNER_X - 2, topPos + ingredientSectionY - 2,
                ingredientPanelRight, topPos + ingredientSectionY + INGREDIENTS_H, SLOT);

        for (int visible = 0; visible < VISIBLE_INGREDIENTS; visible++) {
            int ingredientIndex = ingredientStartIndex + visible;
            if (ingredientIndex >= ingredients.size()) {
                break;
            }

            // The stack is copied before setCount, so the recipe's own stack keeps its per-craft
            // count.
            ItemStack ingredient = menu.getSelectedRecipe().ingredients().get(ingredientIndex).copy();
            // Counts scale with the chosen quantity: 3 per craft × quantity 4 shows 12.
            ingredient.setCount(ingredient.getCount() * menu.getSelectedQuantity());
            int lineY = topPos + ingredientSectionY + 2 + visible * INGREDIENT_ENTRY_H;
            guiGraphics.renderItem(ingredient, x, lineY - 3);
            // The menu counts the player's matching items against the scaled need; 7 of 12 draws
            // "7/12" in DANGER. With no player the count is 0.
            int available = minecraft != null && minecraft.player != null ? menu.countPlayerItems(ingredients.get(ingredientIndex)) : 0;
            boolean enough = available >= ingredient.getCount();
            int color = enough ? READY : DANGER;
            String quantityText = available + "/" + ingredient.getCount();
            int quantityWidth = this.font.width(quantityText);
            // The count is right-aligned 8 px (16 with a scroll bar) inside the panel's right
            // edge, and the name is trimmed to whatever width remains before it.
            int quantityX = leftPos + DETAIL_X + DETAIL_W - (needsIngredientScroll ? 16 : 8) - quantityWidth;
            int textWidth = quantityX - (x + 20) - 6;
            String ingredientText = this.trimToWidth(ingredient.getHoverName().getString(), textWidth);
            guiGraphics.drawString(this.font, ingredientText, x + 20, lineY - 1, color, false);
            guiGraphics.drawString(this.font, quantityText, quantityX, lineY - 1, color, false);
        }

        if (needsIngredientScroll) {
            drawIngredientScrollBar(guiGraphics, ingredients.size(), ingredientSectionY);
        }
    }

    /**
     * Draws the output heading, the control labels (max craftable, fatigue) and the progress bar
     * with its caption line.
     */
    private void drawProgress(GuiGraphics guiGraphics) {
        guiGraphics.drawCenteredString(this.font, Component.translatable("screen.blueprint.artisan.output"),
                leftPos + OUTPUT_X + OUTPUT_W / 2, topPos + OUTPUT_Y + 8, TEXT_MUTED);

        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.quantity_label"), leftPos + CONTROLS_X + 8, topPos + CONTROLS_Y + 4, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.max_craftable", menu.getMaxCraftable()), leftPos + CONTROLS_X + 76, topPos + CONTROLS_Y + 18, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.current_fatigue", menu.getCurrentFatigue(), menu.getMaxFatigue()), leftPos + CONTROLS_X + 8, topPos + CONTROLS_Y + 30, TEXT_MUTED, false);

        guiGraphics.fill(leftPos + PROGRESS_X, topPos + PROGRESS_Y, leftPos + PROGRESS_X + PROGRESS_W, topPos + PROGRESS_Y + PROGRESS_H, SLOT);
        if (menu.isCrafting()) {
            // Bar width is progress / maxProgress × 140: 30 of 120 gives 35 px.
            int width = (int) ((float) menu.getProgress() / (float) menu.getMaxProgress() * PROGRESS_W);
            guiGraphics.fill(leftPos + PROGRESS_X, topPos + PROGRESS_Y, leftPos + PROGRESS_X + width, topPos + PROGRESS_Y + PROGRESS_H, HIGHLIGHT);
        }

        // While crafting the caption shows the floored percent, 25 for 30 of 120; while idle it
        // shows the selected recipe's fatigue cost.
        String progressText = menu.isCrafting()
                ? Component.translatable("screen.blueprint.artisan.progress", Mth.floor((float) menu.getProgress() / (float) menu.getMaxProgress() * 100.0F)).getString()
                : Component.translatable("screen.blueprint.required_fatigue", menu.getSelectedFatigueCost()).getString();
        guiGraphics.drawString(this.font, this.trimToWidth(progressText, 200), leftPos + PROGRESS_X, topPos + PROGRESS_Y - 10, menu.isCrafting() ? TEXT : TEXT_MUTED, false);
    }

    /**
     * An 8 px track with a 14 px thumb; the thumb stays at the top when every match fits, else
     * sits (72 − 14) × offset down, 29 px at 0.5.
     */
    private void drawScrollBar(GuiGraphics guiGraphics) {
        int x = leftPos + SCROLL_X;
        int y = topPos + SCROLL_Y;
        guiGraphics.fill(x, y, x + 8, y + SCROLL_H, SLOT);

        int maxStart = Math.max(0, filteredRecipeIndices.size() - VISIBLE_ENTRIES);
        int thumbHeight = 14;
        int thumbY = maxStart == 0 ? y : y + (int) ((SCROLL_H - thumbHeight) * scrollOffs);
        guiGraphics.fill(x + 1, thumbY, x + 7, thumbY + thumbHeight, HIGHLIGHT);
    }

    /**
     * Same as the recipe bar with a 12 px thumb over a 34 px track, so the thumb travels 22 px.
     */
    private void drawIngredientScrollBar(GuiGraphics guiGraphics, int ingredientCount, int ingredientSectionY) {
        int x = leftPos + INGREDIENT_SCROLL_X;
        int y = topPos + ingredientSectionY;
        guiGraphics.fill(x, y, x + 8, y + INGREDIENT_SCROLL_H, SLOT);

        int maxStart = Math.max(0, ingredientCount - VISIBLE_INGREDIENTS);
        int thumbHeight = 12;
        int thumbY = maxStart == 0 ? y : y + (int) ((INGREDIENT_SCROLL_H - thumbHeight) * ingredientScrollOffs);
        guiGraphics.fill(x + 1, thumbY, x + 7, thumbY + thumbHeight, HIGHLIGHT);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the image's top-left corner, because the container
        // screen translates before calling renderLabels.
        guiGraphics.drawCenteredString(this.font, this.title, this.imageWidth / 2, 8, TEXT);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.recipes"), 12, 18, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.blueprint.artisan.selected"), DETAIL_X, 16, TEXT_MUTED, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, 8, this.inventoryLabelY, TEXT, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        scrolling = false;
        ingredientScrolling = false;

        if (mouseX >= leftPos + SCROLL_X && mouseX < leftPos + SCROLL_X + 8
                && mouseY >= topPos + SCROLL_Y && mouseY < topPos + SCROLL_Y + SCROLL_H) {
            scrolling = true;
            return true;
        }

        // The ingredient track moves with the skill line, so its hit box is recomputed from the
        // same rule renderBg uses.
        int ingredientSectionY = menu.selectedRecipeRequiresSkill() ? INGREDIENTS_Y_WITH_SKILL : INGREDIENTS_Y;
        if (mouseX >= leftPos + INGREDIENT_SCROLL_X && mouseX < leftPos + INGREDIENT_SCROLL_X + 8
                && mouseY >= topPos + ingredientSectionY && mouseY < topPos + ingredientSectionY + INGREDIENT_SCROLL_H) {
            ingredientScrolling = true;
            return true;
        }

        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int filteredIndex = startIndex + visible;
            int recipeIndex = getActualRecipeIndex(filteredIndex);
            // Rows past the last match are all empty, so the loop stops at the first one.
            if (recipeIndex < 0) {
                break;
            }

            int x = leftPos + LIST_X + 4;
            int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
            int right = x + LIST_W - 8;
            int bottom = y + ENTRY_H - 2;

            if (mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom) {
                // Handled clicks return true so super never sees them.
                selectRecipe(recipeIndex);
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
            scrollOffs = Mth.clamp(((float) mouseY - minY) / (maxY - minY), 0.0F, 1.0F);
            updateScroll();
            return true;
        }

        if (ingredientScrolling) {
            int minY = topPos + (menu.selectedRecipeRequiresSkill() ? INGREDIENTS_Y_WITH_SKILL : INGREDIENTS_Y);
            int maxY = minY + INGREDIENT_SCROLL_H - 12;
            // The ingredient range is 34 − 12 = 22 px.
            ingredientScrollOffs = Mth.clamp(((float) mouseY - minY) / (maxY - minY), 0.0F, 1.0F);
            updateIngredientScroll();
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= leftPos + DETAIL_X && mouseX < leftPos + DETAIL_X + DETAIL_W
                && mouseY >= topPos + (menu.selectedRecipeRequiresSkill() ? INGREDIENTS_Y_WITH_SKILL : INGREDIENTS_Y)
                && mouseY < topPos + (menu.selectedRecipeRequiresSkill() ? INGREDIENTS_Y_WITH_SKILL : INGREDIENTS_Y) + INGREDIENTS_H) {
            ArtisanRecipeEntry recipe = menu.getSelectedRecipe();
            int maxStart = recipe == null ? 0 : Math.max(0, recipe.ingredients().size() - VISIBLE_INGREDIENTS);
            if (maxStart > 0) {
                // Dividing by maxStart makes one wheel notch move one row. With scrollY 1 and
                // maxStart 4, the offset falls by 0.25 and ingredientStartIndex falls by 1.
                ingredientScrollOffs = Mth.clamp((float) (ingredientScrollOffs - scrollY / maxStart), 0.0F, 1.0F);
                updateIngredientScroll();
            }
            return true;
        }

        int maxStart = Math.max(0, filteredRecipeIndices.size() - VISIBLE_ENTRIES);
        if (maxStart > 0) {
            // As with ingredients, one notch moves the recipe list by one row.
            scrollOffs = Mth.clamp((float) (scrollOffs - scrollY / maxStart), 0.0F, 1.0F);
            updateScroll();
        }
        return true;
    }

    /**
     * Rounds to the nearest row: with 10 matches maxStart is 6, and an offset of 0.6 gives 3.6 +
     * 0.5, truncated to 4.
     */
    private void updateScroll() {
        int maxStart = Math.max(0, filteredRecipeIndices.size() - VISIBLE_ENTRIES);
        startIndex = (int) ((scrollOffs * maxStart) + 0.5);
    }

    private void updateIngredientScroll() {
        ArtisanRecipeEntry recipe = menu.getSelectedRecipe();
        // With no selection, or two ingredients or fewer, the first row stays 0.
        int maxStart = recipe == null ? 0 : Math.max(0, recipe.ingredients().size() - VISIBLE_INGREDIENTS);
        ingredientStartIndex = (int) ((ingredientScrollOffs * maxStart) + 0.5);
    }

    /**
     * Ignored while crafting. The client menu is updated at once so the next frame draws the new
     * selection, the ingredient scroll returns to the top, and the recipe's index in the full
     * list, not its filtered position, is sent as the button id.
     */
    private void selectRecipe(int recipeIndex) {
        if (menu.isCrafting()) {
            return;
        }

        menu.setSelectedRecipeIndex(recipeIndex);
        ingredientScrollOffs = 0.0F;
        ingredientStartIndex = 0;
        sendMenuButton(recipeIndex);
    }

    private void rebuildFilteredRecipes() {
        filteredRecipeIndices.clear();

        // The query is trimmed and lowercased with Locale.ROOT so matching does not depend on the
        // default locale; a blank query keeps every recipe.
        String query = searchBox == null
                ? ""
                : searchBox.getValue().trim().toLowerCase(Locale.ROOT);

        List<ArtisanRecipeEntry> recipes = menu.getRecipes();

        for (int i = 0; i < recipes.size(); i++) {
            ArtisanRecipeEntry recipe = recipes.get(i);

            String recipeName = recipe.result()
                    .getHoverName()
                    .getString()
                    .toLowerCase(Locale.ROOT);

            // Matches are case-insensitive substrings of the result's display name.
            if (query.isEmpty() || recipeName.contains(query)) {
                filteredRecipeIndices.add(i);
            }
        }

        // The scroll resets to the top because the old offset may point past a shorter list.
        this.scrollOffs = 0.0F;
        this.updateScroll();
    }

    /**
     * Returns −1 for positions outside the filtered list, which callers treat as an empty row.
     */
    private int getActualRecipeIndex(int filteredIndex) {
        if (filteredIndex < 0 || filteredIndex >= filteredRecipeIndices.size()) {
            return -1;
        }

        return filteredRecipeIndices.get(filteredIndex);
    }

    private String trimToWidth(String text, int width) {
        if (this.font.width(text) <= width) {
            return text;
        }
        // The width of "..." is reserved before cutting, and Math.max stops a tiny width from
        // going negative.
        return this.font.plainSubstrByWidth(text, Math.max(0, width - this.font.width("..."))) + "...";
    }

    private String formatSeconds(int ticks) {
        // Ticks are divided by 20 per second: 90 ticks shows "4.5s".
        return String.format("%.1fs", ticks / 20.0F);
    }

    /**
     * Shows at most one tooltip, in priority order: hovered recipe row, result icon, hovered
     * ingredient row, then the standard slot tooltip. Each branch returns after drawing.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background (the panel included) once.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        for (int visible = 0; visible < VISIBLE_ENTRIES; visible++) {
            int filteredIndex = startIndex + visible;
            int recipeIndex = getActualRecipeIndex(filteredIndex);
            if (recipeIndex >= 0) {
                int x = leftPos + LIST_X + 4;
                int y = topPos + LIST_Y + 4 + visible * ENTRY_H;
                int right = x + LIST_W - 8;
                int bottom = y + ENTRY_H - 2;
                if (mouseX >= x && mouseX < right && mouseY >= y && mouseY < bottom) {
                    guiGraphics.renderTooltip(this.font, menu.getRecipes().get(recipeIndex).result(), mouseX, mouseY);
                    return;
                }
            }
        }

        ArtisanRecipeEntry recipe = menu.getSelectedRecipe();
        if (recipe != null) {
            int x = leftPos + DETAIL_INNER_X;
            int y = topPos + PREVIEW_TEXT_Y;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                guiGraphics.renderTooltip(this.font, recipe.result(), mouseX, mouseY);
                return;
            }

            int ingredientSectionY = menu.selectedRecipeRequiresSkill() ? INGREDIENTS_Y_WITH_SKILL : INGREDIENTS_Y;
            for (int visible = 0; visible < VISIBLE_INGREDIENTS; visible++) {
                int ingredientIndex = ingredientStartIndex + visible;
                if (ingredientIndex >= recipe.ingredients().size()) {
                    break;
                }
                int ingredientX = leftPos + DETAIL_INNER_X;
                // The hover box starts 3 px above the row line, matching where the icon is drawn.
                int ingredientY = topPos + ingredientSectionY + 2 + visible * INGREDIENT_ENTRY_H - 3;
                if (mouseX >= ingredientX && mouseX < ingredientX + DETAIL_W - 20 && mouseY >= ingredientY && mouseY < ingredientY + 16) {
                    ItemStack ingredient = recipe.ingredients().get(ingredientIndex).copy();
                    // The tooltip shows the count scaled by quantity, as in the row.
                    ingredient.setCount(ingredient.getCount() * menu.getSelectedQuantity());
                    guiGraphics.renderTooltip(this.font, ingredient, mouseX, mouseY);
                    return;
                }
            }
        }

        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Focused edit boxes see keys first and keep every key but Escape, so a typed letter bound
        // to the inventory key is not treated as a request to close the screen.
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.keyPressed(keyCode, scanCode, modifiers) || searchBox.canConsumeInput() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
                return true;
            }
        }

        if (quantityBox != null && quantityBox.isFocused()) {
            if (quantityBox.keyPressed(keyCode, scanCode, modifiers) || quantityBox.canConsumeInput() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
                return true;
            }
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.charTyped(codePoint, modifiers)) {
                return true;
            }
        }

        if (quantityBox != null && quantityBox.isFocused()) {
            if (quantityBox.charTyped(codePoint, modifiers)) {
                return true;
            }
        }

        return super.charTyped(codePoint, modifiers);
    }
}
