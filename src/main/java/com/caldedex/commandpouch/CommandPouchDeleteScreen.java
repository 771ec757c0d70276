/*
 * Shows each category of the shared config, followed by its command buttons, as rows the player
 * can mark, then deletes everything marked at once. init creates a label-less button over each
 * visible row, plus Cancel and Delete. Toggling a row or scrolling calls init again to rebuild the
 * widgets. Rows are rebuilt from the config on each init, scroll and render. Selections are stored
 * by list position: a category index, or a "category:command" index string. Deleting edits the
 * config lists in place, persists them through CommandPouchConfig's private save, and opens a
 * fresh CommandPouchScreen.
 */
package com.caldedex.commandpouch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CommandPouchDeleteScreen extends Screen {
    /**
     * With these sizes the list area spans 149 pixels, which fits 7 rows at 21 pixels each.
     */
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 235;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;

    /**
     * Screen that Cancel returns to; when null, Cancel opens a new CommandPouchScreen instead.
     */
    private final Screen parent;
    /**
     * Index in the row list of the first row drawn; kept within [0, rows - visible].
     */
    private int scrollIndex = 0;
    /**
     * Indices into the config's category list; selecting a category deletes it along with all its
     * commands.
     */
    private final Set<Integer> selectedCategories = new HashSet<>();
    /**
     * Keys built as "categoryIndex:commandIndex" by Row.key, matching the format deleteSelected
     * tests against.
     */
    private final Set<String> selectedCommands = new HashSet<>();

    public CommandPouchDeleteScreen(Screen parent) {
        super(Component.literal("Delete Commands"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init is re-run from button callbacks and scrolling, so old widgets must be cleared or
        // they would pile up.
        clearWidgets();
        clampScroll();

        int left = getListLeft();
        int top = getListTop();
        int width = getListWidth();
        int visible = getVisibleCount();
        int rowStep = ROW_HEIGHT + ROW_GAP;
        List<Row> rows = buildRows();

        for (int i = 0; i < visible; i++) {
            if (scrollIndex + i >= rows.size()) {
                break;
            }

            Row row = rows.get(scrollIndex + i);
            int rowY = top + i * rowStep;
            // The button has an empty label and serves only for click handling; renderRows draws
            // the row's colour and text over it.
            addRenderableWidget(Button.builder(Component.literal(""), button -> {
                toggle(row);
                // Rebuilding the widgets refreshes the Delete button's active state after each
                // toggle.
                init();
            }).bounds(left, rowY, width, ROW_HEIGHT).build());
        }

        int panelLeft = getPanelLeft();
        int panelTop = getPanelTop();
        int buttonY = panelTop + PANEL_HEIGHT - 29;

        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> minecraft.gui.setScreen(parent != null ? parent : new CommandPouchScreen()))
                .bounds(panelLeft + PANEL_WIDTH - 156, buttonY, 74, 20)
                .build());

        Button deleteButton = Button.builder(Component.literal("Delete"), button -> deleteSelected())
                .bounds(panelLeft + PANEL_WIDTH - 76, buttonY, 70, 20)
                .build();
        // Delete stays disabled until at least one row is marked.
        deleteButton.active = hasSelection();
        addRenderableWidget(deleteButton);
    }

    /**
     * Null categories and buttons are skipped, but indices still advance, so a row keeps the real
     * list position. For example, [A with 2 commands, null, B] yields rows A(0,-1), (0,0), (0,1)
     * and B(2,-1). Category rows carry command index -1.
     */
    private List<Row> buildRows() {
        ArrayList<Row> rows = new ArrayList<>();
        List<CommandPouchConfig.Category> categories = CommandPouchConfig.get().categories;
        if (categories == null) {
            return rows;
        }

        for (int catIdx = 0; catIdx < categories.size(); catIdx++) {
            CommandPouchConfig.Category category = categories.get(catIdx);
            if (category == null) {
                continue;
            }

            String catName = category.name == null || category.name.isBlank() ? "Unnamed Category" : category.name;
            rows.add(new Row(true, catIdx, -1, catName));

            if (category.commands == null) {
                continue;
            }

            for (int cmdIdx = 0; cmdIdx < category.commands.size(); cmdIdx++) {
                CommandPouchConfig.CommandButton button = category.commands.get(cmdIdx);
                if (button == null) {
                    continue;
                }

                String cmdLabel = button.label == null || button.label.isBlank() ? "Unnamed Command" : button.label;
                rows.add(new Row(false, catIdx, cmdIdx, cmdLabel));
            }
        }

        return rows;
    }

    /**
     * For example, 10 rows with 7 visible allow a scrollIndex of at most 3; with 5 rows it is
     * forced to 0.
     */
    private void clampScroll() {
        List<Row> rows = buildRows();
        int visible = getVisibleCount();
        int maxScroll = Math.max(0, rows.size() - visible);
        if (scrollIndex > maxScroll) {
            scrollIndex = maxScroll;
        }
        if (scrollIndex < 0) {
            scrollIndex = 0;
        }
    }

    private void toggle(Row row) {
        if (row.isCategory) {
            Integer catIdx = row.categoryIndex;
            // Set.remove returns false when the index was absent, so this flips the selection in a
            // single lookup.
            if (!selectedCategories.remove(catIdx)) {
                selectedCategories.add(catIdx);
            }
            return;
        }

        String key = row.key();
        if (!selectedCommands.remove(key)) {
            selectedCommands.add(key);
        }
    }

    private boolean isSelected(Row row) {
        return row.isCategory ? selectedCategories.contains(row.categoryIndex) : selectedCommands.contains(row.key());
    }

    private boolean hasSelection() {
        return !selectedCategories.isEmpty() || !selectedCommands.isEmpty();
    }

    private void deleteSelected() {
        if (!hasSelection()) {
            return;
        }

        CommandPouchConfig.Config cfg = CommandPouchConfig.get();
        List<CommandPouchConfig.Category> categories = cfg.categories;
        if (categories == null) {
            return;
        }

        // Walking both lists from the end means a removal never shifts the index of an entry still
        // to be checked. For example, with categories 1 and 3 selected, removing 3 first leaves
        // index 1 pointing at the same category. Commands inside a removed category are skipped
        // along with it.
        for (int catIdx = categories.size() - 1; catIdx >= 0; catIdx--) {
            if (selectedCategories.contains(catIdx)) {
                categories.remove(catIdx);
                continue;
            }

            CommandPouchConfig.Category category = categories.get(catIdx);
            if (category == null || category.commands == null) {
                continue;
            }

            for (int cmdIdx = category.commands.size() - 1; cmdIdx >= 0; cmdIdx--) {
                if (selectedCommands.contains(catIdx + ":" + cmdIdx)) {
                    category.commands.remove(cmdIdx);
                }
            }
        }

        // The selections are cleared because the stored indices no longer match the shortened
        // lists.
        saveConfigReflectively();
        selectedCategories.clear();
        selectedCommands.clear();

        minecraft.gui.setScreen(new CommandPouchScreen());
    }

    /**
     * Calls CommandPouchConfig's private no-argument save, which writes the whole current config.
     * Any error is swallowed, leaving the deletion only in memory.
     */
    private static void saveConfigReflectively() {
        try {
            Method saveMethod = CommandPouchConfig.class.getDeclaredMethod("save");
            saveMethod.setAccessible(true);
            saveMethod.invoke(null);
        } catch (Throwable ignored) {
            // Saving is best effort; failures are ignored.
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        List<Row> rows = buildRows();
        int visible = getVisibleCount();
        int maxScroll = Math.max(0, rows.size() - visible);
        int oldScroll = scrollIndex;

        // Each scroll event moves one row; a positive scrollY moves toward the top.
        if (scrollY > 0.0D) {
            scrollIndex = Math.max(0, scrollIndex - 1);
        }
        if (scrollY < 0.0D) {
            scrollIndex = Math.min(maxScroll, scrollIndex + 1);
        }

        // Widgets are rebuilt only when the position actually changed; the event is always
        // reported as handled.
        if (oldScroll != scrollIndex) {
            init();
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        int panelLeft = getPanelLeft();
        int panelTop = getPanelTop();
        int panelRight = panelLeft + PANEL_WIDTH;
        int panelBottom = panelTop + PANEL_HEIGHT;

        // The panel is drawn before super so the widgets appear on top of it.
        context.fill(panelLeft - 2, panelTop - 2, panelRight + 2, panelBottom + 2, 0xFF5D5D5D);
        context.fill(panelLeft, panelTop, panelRight, panelBottom, 0xFF171717);
        context.fill(panelLeft + 6, panelTop + 6, panelRight - 6, panelBottom - 6, 0xFF0D0D0D);

        context.centeredText(font, Component.literal("Delete Commands"), width / 2, panelTop + 10, 0xFFFFFFFF);
        context.centeredText(font, Component.literal("Select category or command"), width / 2, panelTop + 25, 0xFFAAAAAA);

        super.extractRenderState(context, mouseX, mouseY, deltaTicks);
        // Rows are drawn after super so their fills and text cover the blank row buttons, which
        // stay underneath to receive clicks.
        renderRows(context, mouseX, mouseY);
    }

    private void renderRows(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        List<Row> rows = buildRows();
        int left = getListLeft();
        int top = getListTop();
        int listWidth = getListWidth();
        int visible = getVisibleCount();
        int rowStep = ROW_HEIGHT + ROW_GAP;

        // The backdrop is sized to the full visible slot count, even when fewer rows exist.
        context.fill(left - 4, top - 4, left + listWidth + 4, top + visible * rowStep + 1, 0xFF111111);

        for (int i = 0; i < visible && scrollIndex + i < rows.size(); i++) {
            Row row = rows.get(scrollIndex + i);
            int rowY = top + i * rowStep;
            // The bounds are inclusive on both edges, matching the button area the row covers.
            boolean hovered = mouseX >= left && mouseX <= left + listWidth && mouseY >= rowY && mouseY <= rowY + ROW_HEIGHT;
            boolean selected = isSelected(row);

            int color = row.isCategory ? 0xFF2B2B2B : 0xFF202020;
            if (hovered) {
                color = row.isCategory ? 0xFF3A3A3A : 0xFF303030;
            }
            // Selection overrides hover, so a marked row keeps one colour whether or not the
            // cursor is on it.
            if (selected) {
                color = 0xFF3F3F3F;
            }

            context.fill(left, rowY, left + listWidth, rowY + ROW_HEIGHT, color);

            String checkbox = selected ? "[x] " : "[ ] ";
            // Command rows are indented with three spaces; all text is centred on the screen's
            // horizontal middle.
            String text = row.isCategory
                    ? checkbox + "Category: " + row.label
                    : "   " + checkbox + row.label;
            int textColor = row.isCategory ? 0xFFE6E6E6 : 0xFFD8D8D8;
            context.centeredText(font, Component.literal(text), width / 2, rowY + 5, textColor);
        }
    }

    private int getPanelLeft() {
        return (width - PANEL_WIDTH) / 2;
    }

    private int getPanelTop() {
        return (height - PANEL_HEIGHT) / 2;
    }

    private int getListLeft() {
        return getPanelLeft() + 14;
    }

    private int getListTop() {
        return getPanelTop() + 43;
    }

    private int getListWidth() {
        return PANEL_WIDTH - 28;
    }

    private int getListBottom() {
        return getPanelTop() + PANEL_HEIGHT - 43;
    }

    /**
     * (192 - 43) / 21 = 7 with the current constants; the floor of 1 keeps at least one row.
     */
    private int getVisibleCount() {
        return Math.max(1, (getListBottom() - getListTop()) / (ROW_HEIGHT + ROW_GAP));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * One entry in the flattened list; for a category row commandIndex is -1 and is not used.
     */
    private static final class Row {
        final boolean isCategory;
        final int categoryIndex;
        final int commandIndex;
        final String label;

        Row(boolean isCategory, int categoryIndex, int commandIndex, String label) {
            this.isCategory = isCategory;
            this.categoryIndex = categoryIndex;
            this.commandIndex = commandIndex;
            this.label = label;
        }

        String key() {
            // Only command rows use this key; for a category row it would end in ":-1".
            return categoryIndex + ":" + commandIndex;
        }
    }
}
