/*
 * Adds a scrollable category dropdown above the quick-add screen's category field, and replaces
 * how the command template suggestions are refreshed, drawn, clicked and scrolled so that list
 * scrolls and shows at most four rows. Each handler is injected at the head or tail of one of the
 * screen's own methods. The handlers share the popup-open flag, the highlighted category, two
 * scroll offsets, and the screen's suggestion list and selection. Opening the category popup
 * clears the suggestions and closes the icon picker, and the refresh handler keeps suggestions
 * empty while the popup is open, so at most one popup shows at a time. Each draw, click, key and
 * scroll handler recomputes the visible rows and clamps the state before doing any geometry,
 * because the configured categories or the suggestions may change between calls.
 */
package com.caldedex.commandpouch.mixin;

import com.caldedex.commandpouch.CommandPouchCategoryIcons;
import com.caldedex.commandpouch.CommandPouchConfig;
import com.caldedex.commandpouch.CommandPouchQuickAddScreen;
import com.caldedex.commandpouch.CommandPouchTemplateSuggestions;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CommandPouchQuickAddScreen.class)
abstract class CommandPouchQuickAddScreenMixin extends Screen {
    /**
     * The command editbox begins 78 GUI pixels after the panel's left edge.
     */
    @Unique private static final int COMMANDPOUCH_FIELD_X_OFFSET = 78;
    /**
     * Width of the suggestion popup, used for both drawing and hit tests; entries are ellipsized
     * to width - 12 = 234 pixels.
     */
    @Unique private static final int COMMANDPOUCH_FULL_FIELD_WIDTH = 246;
    /**
     * Each suggestion row is 18 pixels; a popup is rows * 18 + 2 pixels tall, with 1 pixel of
     * padding above and below, so 4 rows give 74.
     */
    @Unique private static final int COMMANDPOUCH_SUGGESTION_ROW_HEIGHT = 18;
    /**
     * Lists longer than this scroll through a window of this many rows.
     */
    @Unique private static final int COMMANDPOUCH_MAX_VISIBLE_SUGGESTIONS = 4;

    /**
     * Passed to CommandPouchTemplateSuggestions.getSuggestions together with the trimmed query.
     */
    @Shadow
    @Final
    private static List<String> TEMPLATE_PRESETS;
    @Shadow
    private int categoryIndex;
    @Shadow
    private EditBox categoryField;
    @Shadow
    private EditBox commandField;
    /**
     * Final list owned by the screen; it is only mutated in place with clear and addAll.
     */
    @Shadow
    @Final
    private List<String> templateSuggestions;
    /**
     * Absolute index into templateSuggestions, not a row within the visible window.
     */
    @Shadow
    private int selectedTemplateSuggestion;
    /**
     * Together with commandpouch$templateCacheVersion, lets a refresh skip rebuilding when neither
     * the query nor the suggestion cache has changed.
     */
    @Shadow
    private String lastSuggestionQuery;
    @Shadow
    private boolean commandFieldClicked;
    @Shadow
    private boolean iconPickerOpen;
    @Shadow
    private String selectedIcon;

    /**
     * Used as the width of both the category field hit box and the category popup, so the popup
     * lines up with the field.
     */
    @Unique private static final int COMMANDPOUCH_CATEGORY_FIELD_WIDTH = 168;
    /**
     * The category field's top edge is panelTop + 42; the popup is placed relative to it.
     */
    @Unique private static final int COMMANDPOUCH_CATEGORY_Y_OFFSET = 42;
    @Unique private static final int COMMANDPOUCH_CATEGORY_ROW_HEIGHT = 18;
    /**
     * Upper bound only; commandpouch$getVisibleCategoryRows also limits rows to the space above
     * the field.
     */
    @Unique private static final int COMMANDPOUCH_MAX_VISIBLE_CATEGORIES = 6;

    protected CommandPouchQuickAddScreenMixin(Component title) {
        super(title);
    }

    /**
     * The bodies of these shadow stubs never run; Mixin routes calls to the screen's own methods.
     */
    @Shadow
    private boolean isCommandFieldFocused() {
        throw new AssertionError();
    }

    @Shadow
    private int getPanelTop() {
        throw new AssertionError();
    }

    @Shadow
    private int getPanelLeft() {
        throw new AssertionError();
    }

    @Shadow
    private int getCategoryFieldX() {
        throw new AssertionError();
    }

    @Shadow
    private String ellipsize(String text, int maxWidth) {
        throw new AssertionError();
    }

    @Shadow
    private void acceptSelectedTemplate() {
        throw new AssertionError();
    }

    /**
     * Suggestion cache version the current list was built from; set to -1 whenever the command
     * field is unfocused.
     */
    @Unique private int commandpouch$templateCacheVersion = -1;
    /**
     * Index of the first suggestion shown in the popup window.
     */
    @Unique private int commandpouch$commandSuggestionScrollOffset;

    /**
     * Every path cancels, so the screen's own refresh body never runs and this handler is the only
     * thing that fills templateSuggestions.
     */
    @Inject(method = "refreshTemplateSuggestions", at = @At("HEAD"), cancellable = true)
    private void commandpouch$refreshTemplateSuggestions(CallbackInfo callback) {
        // While the category popup is open the suggestion list is kept empty, so the two popups
        // never show together.
        if (commandpouch$categoryPopupOpen) {
            this.templateSuggestions.clear();
            this.lastSuggestionQuery = "";
            this.selectedTemplateSuggestion = 0;
            this.commandpouch$commandSuggestionScrollOffset = 0;
            callback.cancel();
            return;
        }
        // Losing focus also resets the cache version, so the next focused refresh compares against
        // the reset marker.
        if (this.commandField == null || !this.isCommandFieldFocused()) {
            this.templateSuggestions.clear();
            this.lastSuggestionQuery = "";
            this.selectedTemplateSuggestion = 0;
            this.commandpouch$templateCacheVersion = -1;
            this.commandpouch$commandSuggestionScrollOffset = 0;
            callback.cancel();
            return;
        }

        String query = this.commandField.getValue();
        // A null value is treated as empty, and surrounding whitespace does not change the result.
        query = query == null ? "" : query.trim();
        int cacheVersion = CommandPouchTemplateSuggestions.getCacheVersion();
        // Same query and same cache version means the list is already current; the selection and
        // scroll position are kept.
        if (query.equals(this.lastSuggestionQuery) && cacheVersion == this.commandpouch$templateCacheVersion) {
            callback.cancel();
            return;
        }

        this.lastSuggestionQuery = query;
        this.commandpouch$templateCacheVersion = cacheVersion;
        this.templateSuggestions.clear();
        this.templateSuggestions.addAll(CommandPouchTemplateSuggestions.getSuggestions(query, TEMPLATE_PRESETS));
        // Keeps the previous selection if it still fits, otherwise moves it to the last entry; on
        // an empty list min gives -1 and max lifts it to 0. Example: selection 5 with 3 new
        // results becomes 2.
        this.selectedTemplateSuggestion = Math.max(
                0,
                Math.min(this.selectedTemplateSuggestion, this.templateSuggestions.size() - 1));
        // The scroll offset is only reset on empty; otherwise the draw handler clamps it against
        // the new size.
        if (this.templateSuggestions.isEmpty()) {
            this.commandpouch$commandSuggestionScrollOffset = 0;
        }
        callback.cancel();
    }

    /**
     * Open flag, cursor index (absolute, into the category list) and first visible row of the
     * category popup.
     */
    @Unique private boolean commandpouch$categoryPopupOpen;
    @Unique private int commandpouch$highlightedCategory;
    @Unique private int commandpouch$categoryScrollOffset;

    /**
     * Runs after the screen's init, so the popup always starts closed and the highlight starts on
     * the current category, or 0 if categoryIndex is negative.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void commandpouch$resetCategoryPopup(CallbackInfo callback) {
        this.commandpouch$categoryPopupOpen = false;
        this.commandpouch$categoryScrollOffset = 0;
        this.commandpouch$highlightedCategory = Math.max(0, this.categoryIndex);
        this.commandpouch$commandSuggestionScrollOffset = 0;
    }

    /**
     * Cancels at the head, so this scrollable version fully replaces the screen's suggestion
     * drawing.
     */
    @Inject(
            method = "drawTemplateSuggestions",
            at = @At("HEAD"),
            cancellable = true)
    private void commandpouch$drawScrollableTemplateSuggestions(
            GuiGraphicsExtractor context,
            int mouseX,
            int mouseY,
            CallbackInfo callback) {
        if (this.templateSuggestions.isEmpty()) {
            this.commandpouch$commandSuggestionScrollOffset = 0;
            callback.cancel();
            return;
        }

        int count = this.templateSuggestions.size();
        int visibleRows = this.commandpouch$getVisibleSuggestionRows(count);
        // Clamping first guarantees that scrollOffset + row stays inside the list in the loop
        // below.
        this.commandpouch$clampCommandSuggestionState(count, visibleRows);

        int x = this.commandpouch$getCommandSuggestionPopupX();
        int y = this.commandpouch$getCommandSuggestionPopupY(visibleRows);
        int width = COMMANDPOUCH_FULL_FIELD_WIDTH;
        int height = visibleRows * COMMANDPOUCH_SUGGESTION_ROW_HEIGHT + 2;
        int hoveredRow = this.commandpouch$getSuggestionRowAt(
                mouseX,
                mouseY,
                x,
                y,
                width,
                visibleRows);
        // Hovering moves the selection itself, so the mouse and the keyboard share one selected
        // suggestion.
        if (hoveredRow >= 0) {
            this.selectedTemplateSuggestion = this.commandpouch$commandSuggestionScrollOffset + hoveredRow;
        }

        // Three nested fills: a 2-pixel outer frame, a 1-pixel inner frame, and the body.
        context.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xFF090A0C);
        context.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF4C5058);
        context.fill(x, y, x + width, y + height, 0xF8272A30);
        for (int row = 0; row < visibleRows; row++) {
            int suggestion = this.commandpouch$commandSuggestionScrollOffset + row;
            // Rows start 1 pixel below the top for padding; for example row 2 starts at y + 37,
            // and its text sits 5 pixels lower.
            int rowY = y + 1 + row * COMMANDPOUCH_SUGGESTION_ROW_HEIGHT;
            boolean hovered = row == hoveredRow;
            boolean selected = suggestion == this.selectedTemplateSuggestion;
            // The selected colour wins over the hover colour; since hovering also sets the
            // selection, a hovered row is drawn as selected.
            if (hovered || selected) {
                context.fill(
                        x + 1,
                        rowY,
                        x + width - 1,
                        rowY + COMMANDPOUCH_SUGGESTION_ROW_HEIGHT,
                        selected ? 0xFF405331 : 0xFF34383F);
            }
            // The 12 pixels leave 6 pixels of padding on each side, matching the text x + 6.
            String display = this.ellipsize(this.templateSuggestions.get(suggestion), width - 12);
            context.text(this.font, Component.literal(display), x + 6, rowY + 5, 0xFFF4F4F4);
        }
        callback.cancel();
    }

    /**
     * Drawn at the tail of extractRenderState, so the popup lies over everything else the screen
     * draws that frame.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void commandpouch$drawCategoryPopup(
            GuiGraphicsExtractor context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo callback) {
        if (!this.commandpouch$categoryPopupOpen) return;
        List<CommandPouchConfig.Category> categories = this.commandpouch$getCategories();
        int count = categories.size();
        int visibleRows = this.commandpouch$getVisibleCategoryRows(count);
        // No categories means nothing to show, so the popup closes itself.
        if (visibleRows <= 0) {
            this.commandpouch$categoryPopupOpen = false;
            return;
        }
        this.commandpouch$clampCategoryState(count, visibleRows);

        int x = this.getCategoryFieldX();
        int y = this.commandpouch$getCategoryPopupY(visibleRows);
        int width = COMMANDPOUCH_CATEGORY_FIELD_WIDTH;
        int height = visibleRows * COMMANDPOUCH_CATEGORY_ROW_HEIGHT + 2;
        int hoveredRow = this.commandpouch$getPopupRowAt(
                mouseX,
                mouseY,
                x,
                y,
                width,
                visibleRows);
        if (hoveredRow >= 0) {
            this.commandpouch$highlightedCategory = this.commandpouch$categoryScrollOffset + hoveredRow;
        }

        context.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xFF090A0C);
        context.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF4C5058);
        context.fill(x, y, x + width, y + height, 0xF8272A30);

        for (int row = 0; row < visibleRows; row++) {
            int category = this.commandpouch$categoryScrollOffset + row;
            int rowY = y + 1 + row * COMMANDPOUCH_CATEGORY_ROW_HEIGHT;
            // current marks the committed categoryIndex and highlighted marks the cursor; the
            // current colour wins when both apply.
            boolean current = category == this.categoryIndex;
            boolean highlighted = category == this.commandpouch$highlightedCategory;
            if (current || highlighted) {
                context.fill(
                        x + 1,
                        rowY,
                        x + width - 1,
                        rowY + COMMANDPOUCH_CATEGORY_ROW_HEIGHT,
                        current ? 0xFF405331 : 0xFF34383F);
            }
            // A null category or name is shown as "Custom".
            String name = this.commandpouch$getCategoryName(categories, category);
            String display = this.ellipsize(name, width - 12);
            context.text(
                    this.font,
                    Component.literal(display),
                    x + 6,
                    rowY + 5,
                    0xFFF4F4F4);
        }
    }

    /**
     * Setting a return value cancels the screen's own mouseClicked; returning without one lets the
     * click through.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void commandpouch$handleCategoryPopupMouseClicked(
            MouseButtonEvent click,
            boolean doubled,
            CallbackInfoReturnable<Boolean> callback) {
        // Only left clicks are handled, and only once the category field exists.
        if (click.button() != 0 || this.categoryField == null) return;
        double mouseX = click.x();
        double mouseY = click.y();
        int fieldX = this.getCategoryFieldX();
        int fieldY = this.getPanelTop() + COMMANDPOUCH_CATEGORY_Y_OFFSET;
        // The field hit box uses the row height of 18 pixels as the field's height.
        boolean categoryFieldClicked = commandpouch$isInside(
                mouseX,
                mouseY,
                fieldX,
                fieldY,
                COMMANDPOUCH_CATEGORY_FIELD_WIDTH,
                COMMANDPOUCH_CATEGORY_ROW_HEIGHT);

        // With the popup open, a click on a row selects it, a click on the popup's padding is
        // consumed, and any other click closes the popup.
        if (this.commandpouch$categoryPopupOpen) {
            List<CommandPouchConfig.Category> categories = this.commandpouch$getCategories();
            int visibleRows = this.commandpouch$getVisibleCategoryRows(categories.size());
            if (visibleRows > 0) {
                this.commandpouch$clampCategoryState(categories.size(), visibleRows);
                int popupY = this.commandpouch$getCategoryPopupY(visibleRows);
                int row = this.commandpouch$getPopupRowAt(
                        mouseX,
                        mouseY,
                        fieldX,
                        popupY,
                        COMMANDPOUCH_CATEGORY_FIELD_WIDTH,
                        visibleRows);
                int popupHeight = visibleRows * COMMANDPOUCH_CATEGORY_ROW_HEIGHT + 2;
                if (row >= 0) {
                    this.commandpouch$selectCategory(this.commandpouch$categoryScrollOffset + row, categories);
                    callback.setReturnValue(true);
                    return;
                }
                if (commandpouch$isInside(
                        mouseX,
                        mouseY,
                        fieldX,
                        popupY,
                        COMMANDPOUCH_CATEGORY_FIELD_WIDTH,
                        popupHeight)) {
                    callback.setReturnValue(true);
                    return;
                }
            }
            this.commandpouch$categoryPopupOpen = false;
            // A click outside the popup closes it; a click on the category field is
            // then passed on to the screen unchanged.
            if (categoryFieldClicked) return;
        } else if (categoryFieldClicked) {
            this.commandpouch$openCategoryPopup();
        }

        // Suggestion clicks are handled only while the category popup is closed and suggestions
        // exist.
        if (this.commandpouch$categoryPopupOpen || this.templateSuggestions.isEmpty()) return;

        int count = this.templateSuggestions.size();
        int visibleRows = this.commandpouch$getVisibleSuggestionRows(count);
        this.commandpouch$clampCommandSuggestionState(count, visibleRows);
        int popupX = this.commandpouch$getCommandSuggestionPopupX();
        int popupY = this.commandpouch$getCommandSuggestionPopupY(visibleRows);
        int row = this.commandpouch$getSuggestionRowAt(
                mouseX,
                mouseY,
                popupX,
                popupY,
                COMMANDPOUCH_FULL_FIELD_WIDTH,
                visibleRows);
        int popupHeight = visibleRows * COMMANDPOUCH_SUGGESTION_ROW_HEIGHT + 2;
        // Clicking a row selects and accepts it at once; the tail injection on
        // acceptSelectedTemplate then resets the scroll offset.
        if (row >= 0) {
            this.selectedTemplateSuggestion = this.commandpouch$commandSuggestionScrollOffset + row;
            this.acceptSelectedTemplate();
            callback.setReturnValue(true);
        } else if (commandpouch$isInside(
                mouseX,
                mouseY,
                popupX,
                popupY,
                COMMANDPOUCH_FULL_FIELD_WIDTH,
                popupHeight)) {
            callback.setReturnValue(true);
        }
    }

    /**
     * Only handled while the popup is open; otherwise every key goes to the screen unchanged.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void commandpouch$handleCategoryPopupKey(
            KeyEvent input,
            CallbackInfoReturnable<Boolean> callback) {
        if (!this.commandpouch$categoryPopupOpen) return;
        int keyCode = input.key();
        // Escape is consumed, so the screen's own keyPressed never sees it and only the popup
        // closes.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.commandpouch$categoryPopupOpen = false;
            callback.setReturnValue(true);
            return;
        }
        // Tab closes the popup and is passed on to the screen.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            this.commandpouch$categoryPopupOpen = false;
            return;
        }

        // Categories are re-read here because the configuration list can change while the popup is
        // open.
        List<CommandPouchConfig.Category> categories = this.commandpouch$getCategories();
        int count = categories.size();
        int visibleRows = this.commandpouch$getVisibleCategoryRows(count);
        if (visibleRows <= 0) {
            this.commandpouch$categoryPopupOpen = false;
            return;
        }
        this.commandpouch$clampCategoryState(count, visibleRows);

        // Up / down arrows move the highlight; Enter / keypad Enter select it.
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            // floorMod wraps the highlight around both ends. Example with 5 categories: Up on 0
            // gives floorMod(-1, 5) = 4, and the view then scrolls so row 4 is the last one shown.
            int direction = keyCode == GLFW.GLFW_KEY_UP ? -1 : 1;
            this.commandpouch$highlightedCategory = Math.floorMod(
                    this.commandpouch$highlightedCategory + direction,
                    count);
            this.commandpouch$ensureHighlightedCategoryVisible(visibleRows, count);
            callback.setReturnValue(true);
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            this.commandpouch$selectCategory(this.commandpouch$highlightedCategory, categories);
            callback.setReturnValue(true);
        }
    }

    /**
     * The category popup gets the scroll first, then the suggestion popup, and only a scroll
     * outside both reaches super.
     */
    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount) {
        if (this.commandpouch$categoryPopupOpen) {
            int count = this.commandpouch$getCategories().size();
            int visibleRows = this.commandpouch$getVisibleCategoryRows(count);
            if (visibleRows > 0) {
                this.commandpouch$clampCategoryState(count, visibleRows);
                int x = this.getCategoryFieldX();
                int y = this.commandpouch$getCategoryPopupY(visibleRows);
                int height = visibleRows * COMMANDPOUCH_CATEGORY_ROW_HEIGHT + 2;
                if (commandpouch$isInside(
                        mouseX,
                        mouseY,
                        x,
                        y,
                        COMMANDPOUCH_CATEGORY_FIELD_WIDTH,
                        height)) {
                    // The view moves by one row and the highlight keeps its row within the window.
                    // Example: 10 categories, 6 visible, offset 2, highlight 4 gives relative row
                    // 2; scrolling down makes offset 3 and highlight 5, and at the maximum offset
                    // of 4 nothing moves.
                    if (verticalAmount != 0.0 && count > visibleRows) {
                        int relativeHighlight = Math.max(
                                0,
                                Math.min(
                                        visibleRows - 1,
                                        this.commandpouch$highlightedCategory
                                                - this.commandpouch$categoryScrollOffset));
                        // A negative vertical amount scrolls down, which moves the window toward
                        // later entries.
                        int direction = verticalAmount < 0.0 ? 1 : -1;
                        int maximum = count - visibleRows;
                        this.commandpouch$categoryScrollOffset = Math.max(
                                0,
                                Math.min(
                                        maximum,
                                        this.commandpouch$categoryScrollOffset + direction));
                        this.commandpouch$highlightedCategory = Math.min(
                                count - 1,
                                this.commandpouch$categoryScrollOffset + relativeHighlight);
                    }
                    // A scroll over the popup is consumed even when the list is too short to move.
                    return true;
                }
            }
        }

        if (!this.templateSuggestions.isEmpty()) {
            int count = this.templateSuggestions.size();
            int visibleRows = this.commandpouch$getVisibleSuggestionRows(count);
            this.commandpouch$clampCommandSuggestionState(count, visibleRows);
            int x = this.commandpouch$getCommandSuggestionPopupX();
            int y = this.commandpouch$getCommandSuggestionPopupY(visibleRows);
            int height = visibleRows * COMMANDPOUCH_SUGGESTION_ROW_HEIGHT + 2;
            if (commandpouch$isInside(
                    mouseX,
                    mouseY,
                    x,
                    y,
                    COMMANDPOUCH_FULL_FIELD_WIDTH,
                    height)) {
                // Same window move as for categories, keeping the selection on the same visible
                // row.
                if (verticalAmount != 0.0 && count > visibleRows) {
                    int relativeSelection = Math.max(
                            0,
                            Math.min(
                                    visibleRows - 1,
                                    this.selectedTemplateSuggestion
                                            - this.commandpouch$commandSuggestionScrollOffset));
                    int direction = verticalAmount < 0.0 ? 1 : -1;
                    int maximum = count - visibleRows;
                    this.commandpouch$commandSuggestionScrollOffset = Math.max(
                            0,
                            Math.min(
                                    maximum,
                                    this.commandpouch$commandSuggestionScrollOffset + direction));
                    this.selectedTemplateSuggestion = Math.min(
                            count - 1,
                            this.commandpouch$commandSuggestionScrollOffset + relativeSelection);
                }
                // Consumed whenever the pointer is over the suggestion popup, whether or not it
                // moved.
                return true;
            }
        }

        return super.mouseScrolled(
                mouseX,
                mouseY,
                horizontalAmount,
                verticalAmount);
    }

    @Inject(method = "acceptSelectedTemplate", at = @At("TAIL"))
    private void commandpouch$resetSuggestionScrollAfterAccept(CallbackInfo callback) {
        // After a template is accepted the next list starts scrolled to the top.
        this.commandpouch$commandSuggestionScrollOffset = 0;
    }

    /**
     * Does nothing when there are no categories, so the popup is never open with an empty list.
     */
    @Unique
    private void commandpouch$openCategoryPopup() {
        List<CommandPouchConfig.Category> categories = this.commandpouch$getCategories();
        if (categories.isEmpty()) return;
        this.commandpouch$categoryPopupOpen = true;
        // The popup takes precedence over command suggestions and the icon picker.
        this.iconPickerOpen = false;
        this.templateSuggestions.clear();
        this.selectedTemplateSuggestion = 0;
        this.commandpouch$commandSuggestionScrollOffset = 0;
        this.lastSuggestionQuery = "";
        this.commandFieldClicked = false;
        int visibleRows = this.commandpouch$getVisibleCategoryRows(categories.size());
        // categoryIndex may be negative or past the end of the list; both are clamped into range.
        this.commandpouch$highlightedCategory =
                Math.max(0, Math.min(this.categoryIndex, categories.size() - 1));
        // Centres the highlight in the window, clamped to [0, count - visibleRows]. Example: 10
        // categories, 6 visible, index 7 gives 7 - 3 = 4, which is also the maximum, so rows 4 to
        // 9 are shown.
        this.commandpouch$categoryScrollOffset = Math.max(
                0,
                Math.min(
                        categories.size() - visibleRows,
                        this.commandpouch$highlightedCategory - visibleRows / 2));
    }

    @Unique
    private void commandpouch$selectCategory(
            int index,
            List<CommandPouchConfig.Category> categories) {
        // An out-of-range index or a missing field only closes the popup and leaves the current
        // category unchanged.
        if (index < 0 || index >= categories.size() || this.categoryField == null) {
            this.commandpouch$categoryPopupOpen = false;
            return;
        }
        // categoryIndex, the field text and the icon are all set from the same entry, so they stay
        // consistent.
        String name = this.commandpouch$getCategoryName(categories, index);
        this.categoryIndex = index;
        this.commandpouch$highlightedCategory = index;
        this.categoryField.setValue(name);
        // Keep the icon in step with the chosen category.
        this.selectedIcon = CommandPouchCategoryIcons.getIcon(name);
        this.commandpouch$categoryPopupOpen = false;
    }

    /**
     * Order matters: the highlight is clamped into the list, the offset into [0, count -
     * visibleRows], and then the offset is moved so the highlight is visible.
     */
    @Unique
    private void commandpouch$clampCategoryState(int count, int visibleRows) {
        if (count <= 0 || visibleRows <= 0) {
            this.commandpouch$highlightedCategory = 0;
            this.commandpouch$categoryScrollOffset = 0;
            return;
        }
        this.commandpouch$highlightedCategory =
                Math.max(0, Math.min(this.commandpouch$highlightedCategory, count - 1));
        this.commandpouch$categoryScrollOffset = Math.max(
                0,
                Math.min(this.commandpouch$categoryScrollOffset, count - visibleRows));
        this.commandpouch$ensureHighlightedCategoryVisible(visibleRows, count);
    }

    /**
     * Scrolls by the least amount that brings the highlight into view. Example: 6 visible, offset
     * 0, highlight 8 gives offset 8 - 6 + 1 = 3, showing rows 3 to 8.
     */
    @Unique
    private void commandpouch$ensureHighlightedCategoryVisible(int visibleRows, int count) {
        if (this.commandpouch$highlightedCategory < this.commandpouch$categoryScrollOffset) {
            this.commandpouch$categoryScrollOffset = this.commandpouch$highlightedCategory;
        } else if (this.commandpouch$highlightedCategory
                >= this.commandpouch$categoryScrollOffset + visibleRows) {
            this.commandpouch$categoryScrollOffset =
                    this.commandpouch$highlightedCategory - visibleRows + 1;
        }
        // Final clamp keeps the window from running past either end of the list.
        this.commandpouch$categoryScrollOffset = Math.max(
                0,
                Math.min(this.commandpouch$categoryScrollOffset, count - visibleRows));
    }

    /**
     * Rows must fit between a 4-pixel top margin and the 5-pixel gap above the field. Example:
     * panelTop 60 puts the field at 102, leaving 93 pixels, and (93 - 2) / 18 = 5 rows; at least
     * one row is always returned when there is a category.
     */
    @Unique
    private int commandpouch$getVisibleCategoryRows(int count) {
        if (count <= 0) return 0;
        int categoryFieldY = this.getPanelTop() + COMMANDPOUCH_CATEGORY_Y_OFFSET;
        int availableHeight = categoryFieldY
                - 4
                - 5;
        int rowsThatFit = Math.max(
                1,
                (availableHeight - 2) / COMMANDPOUCH_CATEGORY_ROW_HEIGHT);
        return Math.min(
                count,
                Math.min(COMMANDPOUCH_MAX_VISIBLE_CATEGORIES, rowsThatFit));
    }

    /**
     * Between zero and four rows, never more than the number of suggestions.
     */
    @Unique
    private int commandpouch$getVisibleSuggestionRows(int count) {
        return Math.max(0, Math.min(COMMANDPOUCH_MAX_VISIBLE_SUGGESTIONS, count));
    }

    @Unique
    private int commandpouch$getCommandSuggestionPopupX() {
        return this.getPanelLeft() + COMMANDPOUCH_FIELD_X_OFFSET;
    }

    /**
     * Places the popup 5 pixels above the panel, but never above y = 4. Example: panelTop 100 with
     * 4 rows gives 100 - 74 - 5 = 21.
     */
    @Unique
    private int commandpouch$getCommandSuggestionPopupY(int visibleRows) {
        int height = visibleRows * COMMANDPOUCH_SUGGESTION_ROW_HEIGHT + 2;
        return Math.max(4, this.getPanelTop() - height - 5);
    }

    /**
     * Same clamping rules as for categories: selection into the list, offset into [0, count -
     * visibleRows], then the minimal scroll that shows the selection.
     */
    @Unique
    private void commandpouch$clampCommandSuggestionState(int count, int visibleRows) {
        if (count <= 0 || visibleRows <= 0) {
            this.selectedTemplateSuggestion = 0;
            this.commandpouch$commandSuggestionScrollOffset = 0;
            return;
        }
        this.selectedTemplateSuggestion =
                Math.max(0, Math.min(this.selectedTemplateSuggestion, count - 1));
        this.commandpouch$commandSuggestionScrollOffset = Math.max(
                0,
                Math.min(this.commandpouch$commandSuggestionScrollOffset, count - visibleRows));
        if (this.selectedTemplateSuggestion < this.commandpouch$commandSuggestionScrollOffset) {
            this.commandpouch$commandSuggestionScrollOffset = this.selectedTemplateSuggestion;
        } else if (this.selectedTemplateSuggestion
                >= this.commandpouch$commandSuggestionScrollOffset + visibleRows) {
            this.commandpouch$commandSuggestionScrollOffset =
                    this.selectedTemplateSuggestion - visibleRows + 1;
        }
    }

    /**
     * Maps a point to a visible row, or -1 outside the popup. The 1-pixel top padding is
     * subtracted and the cast truncates toward zero, so mouseY = y + 37 gives row 2, the top
     * padding pixel counts as row 0, and the bottom padding gives visibleRows and therefore -1.
     */
    @Unique
    private int commandpouch$getSuggestionRowAt(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int visibleRows) {
        int height = visibleRows * COMMANDPOUCH_SUGGESTION_ROW_HEIGHT + 2;
        if (!commandpouch$isInside(mouseX, mouseY, x, y, width, height)) return -1;
        int row = (int) ((mouseY - y - 1.0) / COMMANDPOUCH_SUGGESTION_ROW_HEIGHT);
        return row >= 0 && row < visibleRows ? row : -1;
    }

    /**
     * The category popup ends 5 pixels above the field; there is no top clamp here, since
     * getVisibleCategoryRows limits the rows to the space available.
     */
    @Unique
    private int commandpouch$getCategoryPopupY(int visibleRows) {
        int categoryFieldY = this.getPanelTop() + COMMANDPOUCH_CATEGORY_Y_OFFSET;
        int height = visibleRows * COMMANDPOUCH_CATEGORY_ROW_HEIGHT + 2;
        return categoryFieldY - height - 5;
    }

    /**
     * Same row mapping as getSuggestionRowAt, using the category row height.
     */
    @Unique
    private int commandpouch$getPopupRowAt(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int visibleRows) {
        int height = visibleRows * COMMANDPOUCH_CATEGORY_ROW_HEIGHT + 2;
        if (!commandpouch$isInside(mouseX, mouseY, x, y, width, height)) return -1;
        int row = (int) ((mouseY - y - 1.0) / COMMANDPOUCH_CATEGORY_ROW_HEIGHT);
        return row >= 0 && row < visibleRows ? row : -1;
    }

    /**
     * A missing config or category list becomes an empty list, which every caller treats as
     * nothing to show; otherwise the config's own list is returned.
     */
    @Unique
    private List<CommandPouchConfig.Category> commandpouch$getCategories() {
        CommandPouchConfig.Config config = CommandPouchConfig.get();
        return config == null || config.categories == null ? List.of() : config.categories;
    }

    /**
     * The index must already be in range, because List.get is called without a check.
     */
    @Unique
    private String commandpouch$getCategoryName(
            List<CommandPouchConfig.Category> categories,
            int index) {
        CommandPouchConfig.Category category = categories.get(index);
        return category == null || category.name == null ? "Custom" : category.name;
    }

    /**
     * Half-open bounds: the left and top edges are inside, the right and bottom edges are not.
     */
    @Unique
    private static boolean commandpouch$isInside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
