/*
 * Builds and runs a modal dialog that appends one command button to a category in the shared
 * CommandPouchConfig, with fields for category, label and command, "<"/">" category cycling, an
 * icon picker, and a template suggestion list shown above the panel. Each render and each mouse or
 * key event calls refreshTemplateSuggestions, which rebuilds templateSuggestions only when the
 * focused command text changes. The suggestion index, icon choice and picker state are shared
 * between drawing and input handling. Save writes the config, records the category icon and opens
 * CommandPouchScreen; Cancel returns to the parent screen.
 */
package com.caldedex.commandpouch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class CommandPouchQuickAddScreen extends Screen {
    private static final int PANEL_WIDTH = 344;
    private static final int PANEL_HEIGHT = 176;
    /**
     * Field column starts 78 px into the panel; the category field sits a further 22 px right,
     * leaving room for the 18 px "<" button plus a 4 px gap.
     */
    private static final int FIELD_X_OFFSET = 78;
    private static final int FULL_FIELD_WIDTH = 246;
    private static final int CATEGORY_FIELD_WIDTH = 168;
    private static final int CATEGORY_Y_OFFSET = 42;
    private static final int LABEL_Y_OFFSET = 72;
    private static final int COMMAND_Y_OFFSET = 102;
    private static final int MAX_VISIBLE_TEMPLATE_SUGGESTIONS = 4;
    private static final int SUGGESTION_ROW_HEIGHT = 18;

    private static final int ICON_CELL = 30;
    private static final int ICON_COLUMNS = 4;

    /**
     * Offered verbatim as command-field text; this screen only inserts them and doesn't fill in
     * the brace placeholders.
     */
    static final List<String> TEMPLATE_PRESETS = List.of(
            "/tp {target=@s} {destination}",
            "/teleport {target=@s} {destination}",
            "/give {player=@s} {item=minecraft:diamond} {amount=1}",
            "/gamemode {mode=survival} {player=@s}",
            "/effect give {player=@s} {effect=minecraft:speed} {duration=30} {amplifier=0}",
            "/effect clear {player=@s}",
            "/summon {entity=minecraft:zombie} {x=~} {y=~} {z=~}",
            "/setblock {x=~} {y=~} {z=~} {block=minecraft:stone}",
            "/fill {x1} {y1} {z1} {x2} {y2} {z2} {block=minecraft:stone}",
            "/time set {time=day}",
            "/weather {weather=clear} {duration=600}",
            "/difficulty {difficulty=normal}",
            "/gamerule {rule} {value}",
            "/kill {target=@s}",
            "/clear {player=@s} {item}",
            "/xp add {player=@s} {amount=1} {type=levels}",
            "/particle {particle=minecraft:happy_villager} {x=~} {y=~} {z=~}",
            "/playsound {sound} master {player=@a} {x=~} {y=~} {z=~} {volume=1} {pitch=1}",
            "/say {message}",
            "/tell {player} {message}"
    );

    private final Screen parent;
    /**
     * Kept within the config's category list by the constructor and by getCurrentCategoryName, and
     * cycled by the "<" and ">" buttons.
     */
    int categoryIndex;
    EditBox categoryField;
    private EditBox labelField;
    EditBox commandField;

    /**
     * Filtered presets for the current command text; selectedTemplateSuggestion indexes this list
     * and is clamped whenever it is rebuilt.
     */
    final List<String> templateSuggestions = new ArrayList<>();
    int selectedTemplateSuggestion;
    /**
     * Cached query so refreshTemplateSuggestions skips rebuilding while the text is unchanged.
     */
    String lastSuggestionQuery = "";
    /**
     * Fallback focus flag used only when the EditBox focus query throws.
     */
    boolean commandFieldClicked;
    boolean iconPickerOpen;
    /**
     * Icon id, or "auto", that saveCommand assigns to the chosen category.
     */
    String selectedIcon = "auto";

    public CommandPouchQuickAddScreen(Screen parent, int categoryIndex) {
        super(Component.literal("Add Command"));
        this.parent = parent;
        int catCount = CommandPouchConfig.get().categories.size();
        // Clamps the requested index, e.g. 7 with 3 categories becomes 2 and -1 becomes 0; with no
        // categories it stays 0.
        this.categoryIndex = catCount <= 0 ? 0 : Math.max(0, Math.min(categoryIndex, catCount - 1));
    }

    @Override
    protected void init() {
        // Runs again on every category switch, so all widgets are rebuilt and the label and
        // command fields return to their defaults.
        clearWidgets();

        int left = getPanelLeft();
        int top = getPanelTop();
        int fieldX = left + FIELD_X_OFFSET;

        categoryField = new EditBox(font, fieldX + 22, top + CATEGORY_Y_OFFSET, CATEGORY_FIELD_WIDTH, 18, Component.literal("Category"));
        categoryField.setMaxLength(80);
        categoryField.setValue(getCurrentCategoryName());

        labelField = new EditBox(font, fieldX, top + LABEL_Y_OFFSET, FULL_FIELD_WIDTH, 18, Component.literal("Button Label"));
        labelField.setMaxLength(80);
        labelField.setValue("New Command");

        commandField = new EditBox(font, fieldX, top + COMMAND_Y_OFFSET, FULL_FIELD_WIDTH, 18, Component.literal("Command"));
        commandField.setMaxLength(512);
        commandField.setValue("/");

        addRenderableWidget(categoryField);
        addRenderableWidget(labelField);
        addRenderableWidget(commandField);

        // The icon choice follows the shown category, so switching categories replaces any icon
        // picked before the switch.
        selectedIcon = CommandPouchCategoryIcons.getIcon(getCurrentCategoryName());
        templateSuggestions.clear();
        selectedTemplateSuggestion = 0;
        lastSuggestionQuery = "";
        commandFieldClicked = false;
        iconPickerOpen = false;
    }

    String getCurrentCategoryName() {
        if (CommandPouchConfig.get().categories.isEmpty()) return "Custom";
        // The config list may have shrunk since the index was set, so an out-of-range index is
        // reset here as a side effect.
        if (categoryIndex < 0 || categoryIndex >= CommandPouchConfig.get().categories.size()) {
            categoryIndex = 0;
        }
        String name = CommandPouchConfig.get().categories.get(categoryIndex).name;
        return name == null ? "Custom" : name;
    }

    private void previousCategory() {
        int size = CommandPouchConfig.get().categories.size();
        if (size <= 0) return;
        // Adding size before the modulo keeps the result non-negative, e.g. index 0 with 3
        // categories gives (0 - 1 + 3) % 3 = 2.
        categoryIndex = (categoryIndex - 1 + size) % size;
        init();
    }

    private void nextCategory() {
        int size = CommandPouchConfig.get().categories.size();
        if (size <= 0) return;
        categoryIndex = (categoryIndex + 1) % size;
        init();
    }

    private void saveCommand() {
        String catName = clean(categoryField.getValue());
        String label = clean(labelField.getValue());
        String command = clean(commandField.getValue());
        if (catName.isEmpty()) catName = "Custom";
        if (label.isEmpty()) label = "New Command";
        // A command that is empty or only "/" is not saved and the screen stays open.
        if (command.isEmpty() || command.equals("/")) {
            return;
        }

        CommandPouchConfig.Config cfg = CommandPouchConfig.get();
        CommandPouchConfig.Category category = null;
        for (CommandPouchConfig.Category cat : cfg.categories) {
            // Category names match ignoring case, so typing "tools" adds to an existing "Tools"
            // category instead of creating a second one.
            if (cat != null && cat.name != null && cat.name.equalsIgnoreCase(catName)) {
                category = cat;
                break;
            }
        }
        if (category == null) {
            category = new CommandPouchConfig.Category(catName);
            cfg.categories.add(category);
        }
        if (category.commands == null) category.commands = new ArrayList<>();
        category.commands.add(new CommandPouchConfig.CommandButton(label, command));
        // Uses the stored category name, so a case-insensitive match keeps the icon keyed to the
        // existing spelling.
        CommandPouchCategoryIcons.setIcon(category.name, selectedIcon);
        saveConfigReflectively();
        // Opens a fresh CommandPouchScreen instead of returning to the parent, so the new button
        // is shown from the updated config.
        minecraft.gui.setScreen(new CommandPouchScreen());
    }

    private static String clean(String value) { return value == null ? "" : value.trim(); }

    // The config's save method is not public, so it is invoked via reflection; failures are ignored.
    private static void saveConfigReflectively() {
        try {
            // getDeclaredMethod looks up a no-argument method declared on the class itself, and
            // invoke with a null target works only for a static method.
            Method saveMethod = CommandPouchConfig.class.getDeclaredMethod("save");
            saveMethod.setAccessible(true);
            saveMethod.invoke(null);
        } catch (Throwable ignored) {}
    }

    private int getPanelLeft() { return (width - PANEL_WIDTH) / 2; }
    private int getPanelTop() { return (height - PANEL_HEIGHT) / 2; }
    private int getPreviousButtonX() { return getPanelLeft() + FIELD_X_OFFSET; }
    /**
     * With a 424 px wide screen the panel starts at 40, giving "<" at 118, the category field at
     * 140, ">" at 312 and the icon frame at 336.
     */
    int getCategoryFieldX() { return getPanelLeft() + FIELD_X_OFFSET + 22; }
    private int getNextButtonX() { return getCategoryFieldX() + CATEGORY_FIELD_WIDTH + 4; }
    private int getIconButtonX() { return getNextButtonX() + 24; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Paint order is dim backdrop, two border layers, panel body, then the title strip.
        context.fill(0, 0, width, height, 0x66000000);
        int left = getPanelLeft(); int top = getPanelTop();
        context.fill(left - 2, top - 2, left + PANEL_WIDTH + 2, top + PANEL_HEIGHT + 2, 0xFF090A0C);
        context.fill(left - 1, top - 1, left + PANEL_WIDTH + 1, top + PANEL_HEIGHT + 1, 0xFF4C5058);
        context.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xF21A1C20);
        context.fill(left + 5, top + 5, left + PANEL_WIDTH - 5, top + 28, 0xE324272D);

        context.centeredText(font, Component.literal("Add Command"), width / 2, top + 12, 0xFFF4F4F4);
        context.text(font, Component.literal("Category"), left + 16, top + CATEGORY_Y_OFFSET + 5, 0xFFD6D8DC);
        context.text(font, Component.literal("Label"), left + 16, top + LABEL_Y_OFFSET + 5, 0xFFD6D8DC);
        context.text(font, Component.literal("Command"), left + 16, top + COMMAND_Y_OFFSET + 5, 0xFFD6D8DC);

        drawSmallButton(context, getPreviousButtonX(), top + CATEGORY_Y_OFFSET, 18, 18, "<", mouseX, mouseY);
        drawSmallButton(context, getNextButtonX(), top + CATEGORY_Y_OFFSET, 18, 18, ">", mouseX, mouseY);
        drawIconFrame(context, mouseX, mouseY);

        int buttonY = top + 142;
        drawActionButton(context, left + PANEL_WIDTH - 178, buttonY, 72, 20, "Cancel", mouseX, mouseY, false);
        drawActionButton(context, left + PANEL_WIDTH - 98, buttonY, 78, 20, "Save", mouseX, mouseY, true);

        // Suggestions are refreshed before the widgets are drawn, so focus changes show on the
        // same frame.
        refreshTemplateSuggestions();
        super.extractRenderState(context, mouseX, mouseY, delta);
        // Drawn after super so the suggestion list and then the icon picker overlay the edit
        // boxes.
        drawTemplateSuggestions(context, mouseX, mouseY);
        if (iconPickerOpen) drawIconPicker(context, mouseX, mouseY);
    }

    private void drawSmallButton(GuiGraphicsExtractor context, int x, int y, int w, int h, String label, int mouseX, int mouseY) {
        boolean hovered = isInside(mouseX, mouseY, x, y, w, h);
        context.fill(x - 1, y - 1, x + w + 1, y + h + 1, hovered ? 0xFFB58C42 : 0xFF4C5058);
        context.fill(x, y, x + w, y + h, hovered ? 0xE33A3327 : 0xE324272D);
        context.centeredText(font, Component.literal(label), x + w / 2, y + 5, 0xFFF4F4F4);
    }

    private void drawActionButton(GuiGraphicsExtractor context, int x, int y, int w, int h, String label, int mouseX, int mouseY, boolean primary) {
        boolean hovered = isInside(mouseX, mouseY, x, y, w, h);
        // Hover wins over the primary tint, so a hovered Save looks the same as a hovered Cancel.
        int border = hovered ? 0xFFB58C42 : primary ? 0xFF647D48 : 0xFF4C5058;
        int bg = hovered ? 0xE33A3327 : primary ? 0xE33B4F2E : 0xE324272D;
        context.fill(x - 1, y - 1, x + w + 1, y + h + 1, border);
        context.fill(x, y, x + w, y + h, bg);
        context.centeredText(font, Component.literal(label), x + w / 2, y + 6, 0xFFF4F4F4);
    }

    private void drawIconFrame(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        // The 22 px frame starts 2 px above the 18 px category row so it sits centred on it.
        int x = getIconButtonX(); int y = getPanelTop() + CATEGORY_Y_OFFSET - 2; int size = 22;
        boolean hovered = isInside(mouseX, mouseY, x, y, size, size);
        int border = iconPickerOpen ? 0xFF9FBC68 : hovered ? 0xFFB58C42 : 0xFF4C5058;
        context.fill(x - 1, y - 1, x + size + 1, y + size + 1, border);
        context.fill(x, y, x + size, y + size, 0xE324272D);
        drawIconChoice(context, selectedIcon, x + size / 2, y + size / 2);
    }

    private void drawIconPicker(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        IconPickerLayout layout = getIconPickerLayout();
        context.fill(layout.x - 2, layout.y - 2, layout.x + layout.width + 2, layout.y + layout.height + 2, 0xFF090A0C);
        context.fill(layout.x - 1, layout.y - 1, layout.x + layout.width + 1, layout.y + layout.height + 1, 0xFF4C5058);
        context.fill(layout.x, layout.y, layout.x + layout.width, layout.y + layout.height, 0xF21A1C20);
        context.centeredText(font, Component.literal("Category Icon"), layout.x + layout.width / 2, layout.y + 7, 0xFFF4F4F4);

        String hoveredName = null;
        for (int i = 0; i < CommandPouchIconRenderer.ICON_IDS.size(); i++) {
            // Fills the grid row by row, e.g. index 5 with 4 columns lands at column 1, row 1;
            // each 30 px cell draws a 27 px box, leaving a 3 px gap.
            int col = i % ICON_COLUMNS; int row = i / ICON_COLUMNS;
            int cellX = layout.x + 6 + col * ICON_CELL; int cellY = layout.y + 22 + row * ICON_CELL;
            String iconId = CommandPouchIconRenderer.ICON_IDS.get(i);
            boolean selected = iconId.equals(selectedIcon);
            boolean hovered = isInside(mouseX, mouseY, cellX, cellY, ICON_CELL - 3, ICON_CELL - 3);
            context.fill(cellX - 1, cellY - 1, cellX + ICON_CELL - 2, cellY + ICON_CELL - 2, selected ? 0xFF9FBC68 : hovered ? 0xFFB58C42 : 0xFF3C4047);
            context.fill(cellX, cellY, cellX + ICON_CELL - 3, cellY + ICON_CELL - 3, selected ? 0xE33B4F2E : hovered ? 0xE33A3327 : 0xE324272D);
            drawIconChoice(context, iconId, cellX + (ICON_CELL - 3) / 2, cellY + (ICON_CELL - 3) / 2);
            if (hovered) hoveredName = CommandPouchIconRenderer.displayName(iconId);
        }
        // The footer names the hovered icon, falling back to the selected one.
        String footer = hoveredName == null ? CommandPouchIconRenderer.displayName(selectedIcon) : hoveredName;
        context.centeredText(font, Component.literal(footer), layout.x + layout.width / 2, layout.y + layout.height - 13, 0xFFD6D8DC);
    }

    private void drawIconChoice(GuiGraphicsExtractor context, String iconId, int centerX, int centerY) {
        // The "auto" choice has no drawn icon and is shown as the letter A.
        if ("auto".equals(iconId)) context.centeredText(font, Component.literal("A"), centerX, centerY - 4, 0xFFFFE0A0);
        else CommandPouchIconRenderer.draw(context, iconId, centerX, centerY);
    }

    // Opens to the right of the panel if it fits on screen, otherwise to the left.
    private IconPickerLayout getIconPickerLayout() {
        // Rounds up to whole rows, e.g. 10 icons in 4 columns give (10 + 3) / 4 = 3 rows and a
        // height of 22 + 90 + 22 = 134.
        int totalRows = (CommandPouchIconRenderer.ICON_IDS.size() + ICON_COLUMNS - 1) / ICON_COLUMNS;
        int pickerWidth = ICON_COLUMNS * ICON_CELL + 12; int pickerHeight = 22 + totalRows * ICON_CELL + 22;
        int rightX = getPanelLeft() + PANEL_WIDTH + 7;
        int x = rightX + pickerWidth <= width - 4 ? rightX : getPanelLeft() - pickerWidth - 7;
        // Follows the panel 24 px below its top but stays 4 px from the bottom edge; the outer max
        // means the top margin wins on a screen too short for the picker.
        int y = Math.max(4, Math.min(height - pickerHeight - 4, getPanelTop() + 24));
        return new IconPickerLayout(x, y, pickerWidth, pickerHeight);
    }

    void refreshTemplateSuggestions() {
        // An unfocused field hides the list and resets the cache, so refocusing always rebuilds
        // it.
        if (commandField == null || !isCommandFieldFocused()) { templateSuggestions.clear(); lastSuggestionQuery = ""; selectedTemplateSuggestion = 0; return; }
        String query = clean(commandField.getValue());
        if (query.equals(lastSuggestionQuery)) return;
        lastSuggestionQuery = query; templateSuggestions.clear();
        // Matching is case-insensitive and a missing slash is added, so "EFF" is compared as
        // "/eff".
        String lower = query.toLowerCase(Locale.ROOT); if (!lower.startsWith("/")) lower = "/" + lower;
        String rootToken = lower; int spaceIdx = rootToken.indexOf(' '); if (spaceIdx >= 0) rootToken = rootToken.substring(0, spaceIdx);
        for (String preset : TEMPLATE_PRESETS) {
            String lowerPreset = preset.toLowerCase(Locale.ROOT); String presetRoot = lowerPreset;
            int presetSpace = presetRoot.indexOf(' '); if (presetSpace >= 0) presetRoot = presetRoot.substring(0, presetSpace);
            // A preset matches when the text is just "/", when the preset starts with the whole
            // text, or when its first word starts with the text's first word; "/effect give x"
            // still offers "/effect clear {player=@s}" through the first-word rule.
            boolean showAll = lower.equals("/") || lower.isBlank(); boolean prefixMatch = lowerPreset.startsWith(lower); boolean rootMatch = presetRoot.startsWith(rootToken);
            // A preset identical to the current text is left out, so an accepted template doesn't
            // list itself.
            if ((showAll || prefixMatch || rootMatch) && !preset.equals(query)) templateSuggestions.add(preset);
        }
        // Keeps the selection within the new list; an empty list gives min(…, -1) and then 0.
        selectedTemplateSuggestion = Math.max(0, Math.min(selectedTemplateSuggestion, templateSuggestions.size() - 1));
    }

    // Falls back to the last click position if the focus query fails.
    private boolean isCommandFieldFocused() { if (commandField == null) return false; try { return commandField.isFocused(); } catch (Throwable ignored) { return commandFieldClicked; } }

    private void drawTemplateSuggestions(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        if (templateSuggestions.isEmpty()) return;
        SuggestionLayout layout = getSuggestionLayout();
        context.fill(layout.x - 2, layout.y - 2, layout.x + layout.width + 2, layout.y + layout.height + 2, 0xFF090A0C);
        context.fill(layout.x - 1, layout.y - 1, layout.x + layout.width + 1, layout.y + layout.height + 1, 0xFF4C5058);
        context.fill(layout.x, layout.y, layout.x + layout.width, layout.y + layout.height, 0xF8272A30);
        for (int i = 0; i < layout.visibleCount; i++) {
            int idx = layout.startIndex + i; String suggestion = templateSuggestions.get(idx); int rowY = layout.y + 1 + i * layout.rowHeight;
            boolean hovered = isInside(mouseX, mouseY, layout.x + 1, rowY, layout.width - 2, layout.rowHeight); boolean selected = idx == selectedTemplateSuggestion;
            // A selected row is tinted green and takes precedence over the grey hover tint.
            if (hovered || selected) context.fill(layout.x + 1, rowY, layout.x + layout.width - 1, rowY + layout.rowHeight, selected ? 0xFF405331 : 0xFF34383F);
            String display = ellipsize(suggestion, layout.width - 12); context.text(font, Component.literal(display), layout.x + 6, rowY + 5, 0xFFF4F4F4);
        }
    }

    String ellipsize(String text, int maxWidth) {
        // Trims one character at a time until the text plus "..." fits; if nothing fits, only
        // "..." is returned.
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        String result = text;
        while (!result.isEmpty() && font.width(result) + ellipsisWidth > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + ellipsis;
    }

    // Scrolls the visible window so the selected suggestion stays in view.
    private SuggestionLayout getSuggestionLayout() {
        // With 6 suggestions and index 5 selected, start = min(5 - 4 + 1, 6 - 4) = 2, showing rows
        // 2 to 5; with index 1 the start clamps to 0.
        int count = Math.min(MAX_VISIBLE_TEMPLATE_SUGGESTIONS, templateSuggestions.size()); int startIndex = Math.max(0, Math.min(selectedTemplateSuggestion - count + 1, templateSuggestions.size() - count));
        // The list sits above the panel, e.g. 4 rows need 74 px and start 79 px above the panel
        // top, but never higher than y = 4.
        int totalHeight = count * SUGGESTION_ROW_HEIGHT + 2; int x = getPanelLeft() + FIELD_X_OFFSET; int y = Math.max(4, getPanelTop() - totalHeight - 5);
        return new SuggestionLayout(x, y, FULL_FIELD_WIDTH, totalHeight, SUGGESTION_ROW_HEIGHT, startIndex, count);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mouseX = event.x(); double mouseY = event.y(); int button = event.button(); refreshTemplateSuggestions();
        // Clicks are checked in priority order: suggestion list, icon cells, icon frame, "<", ">",
        // Cancel, Save, and only then the widgets.
        if (button == 0 && !templateSuggestions.isEmpty()) {
            SuggestionLayout layout = getSuggestionLayout();
            if (isInside(mouseX, mouseY, layout.x, layout.y, layout.width, layout.height)) {
                // The list has a 1 px top border, so clicking 40 px below its top gives (40 - 1) /
                // 18 = row 2; the bottom border pixel yields row count, which the bound check
                // rejects.
                int row = (int) ((mouseY - layout.y - 1) / layout.rowHeight);
                if (row >= 0 && row < layout.visibleCount) { selectedTemplateSuggestion = layout.startIndex + row; acceptSelectedTemplate(); }
                // Any click inside the list box is consumed, even if it hits no row.
                return true;
            }
        }
        // Icon cells are tested before the icon frame toggle, so picking an icon closes the picker
        // without reopening it.
        if (button == 0 && iconPickerOpen) {
            IconPickerLayout iconLayout = getIconPickerLayout();
            for (int i = 0; i < CommandPouchIconRenderer.ICON_IDS.size(); i++) {
                int col = i % ICON_COLUMNS; int row = i / ICON_COLUMNS;
                int cellX = iconLayout.x + 6 + col * ICON_CELL; int cellY = iconLayout.y + 22 + row * ICON_CELL;
                if (isInside(mouseX, mouseY, cellX, cellY, ICON_CELL - 3, ICON_CELL - 3)) {
                    selectedIcon = CommandPouchIconRenderer.ICON_IDS.get(i); iconPickerOpen = false; return true;
                }
            }
        }
        int panelTop = getPanelTop();
        if (button == 0 && isInside(mouseX, mouseY, getIconButtonX(), panelTop + CATEGORY_Y_OFFSET - 2, 22, 22)) { iconPickerOpen = !iconPickerOpen; return true; }
        if (button == 0 && isInside(mouseX, mouseY, getPreviousButtonX(), panelTop + CATEGORY_Y_OFFSET, 18, 18)) { previousCategory(); return true; }
        if (button == 0 && isInside(mouseX, mouseY, getNextButtonX(), panelTop + CATEGORY_Y_OFFSET, 18, 18)) { nextCategory(); return true; }
        int panelLeft = getPanelLeft(); int buttonY = panelTop + 142;
        if (button == 0 && isInside(mouseX, mouseY, panelLeft + PANEL_WIDTH - 178, buttonY, 72, 20)) { minecraft.gui.setScreen(parent); return true; }
        if (button == 0 && isInside(mouseX, mouseY, panelLeft + PANEL_WIDTH - 98, buttonY, 78, 20)) { saveCommand(); return true; }
        // Clicking outside the picker closes it but still passes the click on; a click inside it
        // that misses every cell leaves it open.
        if (button == 0 && iconPickerOpen) { IconPickerLayout iconLayout = getIconPickerLayout(); if (!isInside(mouseX, mouseY, iconLayout.x, iconLayout.y, iconLayout.width, iconLayout.height)) iconPickerOpen = false; }
        int fieldX = getPanelLeft() + FIELD_X_OFFSET; int fieldY = getPanelTop() + COMMAND_Y_OFFSET;
        // Recorded before super handles the click so the focus fallback reflects this click.
        commandFieldClicked = button == 0 && isInside(mouseX, mouseY, fieldX, fieldY, FULL_FIELD_WIDTH, 18);
        // Refreshes again after super because the click may have moved focus onto or off the
        // command field.
        boolean result = super.mouseClicked(event, doubled); refreshTemplateSuggestions(); return result;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape closes only the picker while it is open, instead of reaching super.
        if (iconPickerOpen && keyCode == GLFW.GLFW_KEY_ESCAPE) { iconPickerOpen = false; return true; }
        refreshTemplateSuggestions();
        if (isCommandFieldFocused() && !templateSuggestions.isEmpty()) {
            // Selection wraps, e.g. Up at index 0 with 5 suggestions gives floorMod(-1, 5) = 4.
            if (keyCode == GLFW.GLFW_KEY_UP) { selectedTemplateSuggestion = Math.floorMod(selectedTemplateSuggestion - 1, templateSuggestions.size()); return true; }
            if (keyCode == GLFW.GLFW_KEY_DOWN) { selectedTemplateSuggestion = Math.floorMod(selectedTemplateSuggestion + 1, templateSuggestions.size()); return true; }
            if (keyCode == GLFW.GLFW_KEY_TAB || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { acceptSelectedTemplate(); return true; }
        }
        boolean result = super.keyPressed(event); refreshTemplateSuggestions(); return result;
    }

    /**
     * Setting lastSuggestionQuery to the inserted preset makes the next refresh hit the cache, so
     * the list stays hidden until the text is edited; setting commandFieldClicked keeps the focus
     * fallback pointed at the command field.
     */
    private void acceptSelectedTemplate() {
        if (commandField == null || templateSuggestions.isEmpty()) return;
        selectedTemplateSuggestion = Math.max(0, Math.min(selectedTemplateSuggestion, templateSuggestions.size() - 1));
        commandField.setValue(templateSuggestions.get(selectedTemplateSuggestion));
        templateSuggestions.clear(); selectedTemplateSuggestion = 0; lastSuggestionQuery = commandField.getValue(); commandFieldClicked = true;
    }

    static boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Bounds are half-open, e.g. x = 10 and w = 18 accept 10 through 27 but not 28.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Returning false keeps a single-player game running while the dialog is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Computed again for each draw and click, so the picker's hit areas always match what is drawn
     * at the current screen size.
     */
    static final class IconPickerLayout {
        final int x; final int y; final int width; final int height;
        IconPickerLayout(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; }
    }

    /**
     * startIndex and visibleCount describe the scrolled window into templateSuggestions that both
     * drawing and click mapping use.
     */
    static final class SuggestionLayout {
        final int x; final int y; final int width; final int height; final int rowHeight; final int startIndex; final int visibleCount;
        SuggestionLayout(int x, int y, int width, int height, int rowHeight, int startIndex, int visibleCount) { this.x = x; this.y = y; this.width = width; this.height = height; this.rowHeight = rowHeight; this.startIndex = startIndex; this.visibleCount = visibleCount; }
    }
}
