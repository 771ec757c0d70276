package com.caldedex.commandpouch;

import com.caldedex.commandpouch.texture.CommandPouchTextureIcons;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

public final class CommandPouchScreen extends CommandPouchBaseScreen {
    /**
     * Matches one brace placeholder whose inner text holds no braces, such as {player} or
     * {count=1}; group 1 is the inner text and the whole match becomes the field's replacement
     * token.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{([^{}]+)}");

    /**
     * Number of wheel slots per page; slice angles, page arithmetic and the organizer's split
     * between pinned and extra categories all derive from it.
     */
    private static final int PAGE_SIZE = 6;
    private static final int CARD_HEIGHT = 22;
    private static final int CARD_GAP = 4;
    /**
     * Cap on the cards the command popup shows at once; more cards make the popup scroll instead
     * of growing.
     */
    private static final int MAX_VISIBLE_COMMANDS = 7;
    private static final int MAX_VISIBLE_SUGGESTIONS = 6;
    /**
     * The organizer grid is three cells wide, and ORGANIZER_CELL_STEP is the pitch from one cell's
     * top or left edge to the next one's, gap included (42 px).
     */
    private static final int ORGANIZER_COLUMNS = 3;
    private static final int ORGANIZER_CELL = 38;
    private static final int ORGANIZER_GAP = 4;
    private static final int ORGANIZER_MAX_VISIBLE_ROWS = 4;
    private static final int ORGANIZER_CELL_STEP = ORGANIZER_CELL + ORGANIZER_GAP;

    /**
     * Index into the config's category list of the open category, or -1; while favorites is
     * selected this is always -1.
     */
    private int selectedCategory = -1;
    /**
     * True while the favorites hub owns the popup; it and selectedCategory together decide
     * isPopupOpen.
     */
    private boolean favoritesSelected;
    private int categoryPage;
    /**
     * Pixel offset of the command list inside the popup, kept between 0 and getMaxCommandScroll.
     */
    private double commandScroll;

    /**
     * Non-null while the popup shows the placeholder form for this command instead of the command
     * list; most input handlers branch on it first.
     */
    private CommandPouchConfig.CommandButton templateCommand;
    private final List<TemplateField> templateFields = new ArrayList<>();
    private final List<String> templateSuggestions = new ArrayList<>();
    /**
     * Index into templateFields of the field that receives typed text; focusedField clamps it
     * before use.
     */
    private int focusedTemplateField;
    private int selectedSuggestion;
    /**
     * Incremented on every suggestion refresh and on cancel, so an asynchronous completion that
     * carries an older number is discarded.
     */
    private int suggestionRequestVersion;
    private boolean organizerOpen;
    /**
     * Category chosen in the organizer grid, always an index of at least PAGE_SIZE, or -1 when
     * nothing is picked yet.
     */
    private int organizerSelectedCategory = -1;
    private double organizerScroll;

    public CommandPouchScreen() {
        super(Component.literal(CommandPouchConfig.get().title));
    }

    /**
     * Runs each time the screen is initialised, so it clamps the remembered selection, page and
     * scroll against the current category count, which may have shrunk since the last init.
     */
    @Override
    protected void init() {
        clearWidgets();

        int categoryCount = CommandPouchConfig.get().categories.size();
        if (selectedCategory >= categoryCount) {
            selectedCategory = -1;
        }

        // Example: 13 categories give (13 - 1) / 6 = 2, so pages 0 to 2; with no categories,
        // Java's truncating division gives (-1) / 6 = 0, so the page stays 0.
        int maxPage = Math.max(0, (categoryCount - 1) / PAGE_SIZE);
        categoryPage = Math.max(0, Math.min(maxPage, categoryPage));
        commandScroll = clampScroll(commandScroll, getMaxCommandScroll());
    }

    public boolean isEditingTemplate() {
        return templateCommand != null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen before the scaled menu is drawn on top.
        graphics.fill(0, 0, width, height, 0x66000000);

        float menuScale = getMenuScale();
        // Mouse positions are turned into logical coordinates so hover checks match the scaled
        // drawing; for example, at scale 125 on a 400-wide screen, a mouse x of 300 becomes 200 +
        // 100 / 1.25 = 280.
        int logicalMouseX = (int) Math.round(toLogicalX(mouseX));
        int logicalMouseY = (int) Math.round(toLogicalY(mouseY));
        float centerX = width / 2.0F;
        float centerY = height / 2.0F;
        // Scales about the screen center, the inverse of toLogicalX and toLogicalY, so logical
        // coordinates equal the screen ones at the center.
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(centerX, centerY);
        pose.scale(menuScale, menuScale);
        pose.translate(-centerX, -centerY);

        // Draw order sets overlap: the popup comes after the wheel, controls, organizer and hover
        // label so it covers them, matching the click priority in mouseClicked.
        try {
            drawWheel(graphics, logicalMouseX, logicalMouseY);
            drawBottomControls(graphics, logicalMouseX, logicalMouseY);
            drawOrganizerButton(graphics, logicalMouseX, logicalMouseY);
            if (organizerOpen) {
                drawOrganizerPanel(graphics, logicalMouseX, logicalMouseY);
            }
            drawHoverLabel(graphics, logicalMouseX, logicalMouseY);

            if (isPopupOpen()) {
                drawPopup(graphics, logicalMouseX, logicalMouseY);
            }

            super.extractRenderState(graphics, logicalMouseX, logicalMouseY, partialTick);
        } finally {
            // Popped in finally so the pose stack stays balanced even if a draw call throws.
            pose.popMatrix();
        }
    }

    /**
     * Paints the ring pixel by pixel, choosing each pixel's color by its distance from the center
     * and its slice, then draws the outlines, the favorites hub with its count, and one icon per
     * filled slot.
     */
    private void drawWheel(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int centerX = getWheelCenterX();
        int centerY = getWheelCenterY();
        int outerRadius = getWheelOuterRadius();
        int innerRadius = getWheelInnerRadius();
        // Index of the first category on the current page; with 13 categories on page 2 it is 12,
        // leaving one filled slot.
        int firstIndex = categoryPage * PAGE_SIZE;
        int categoryCount = CommandPouchConfig.get().categories.size();
        int visibleSlots = Math.max(0, Math.min(PAGE_SIZE, categoryCount - firstIndex));
        int hoveredIndex = getHoveredCategoryIndex(mouseX, mouseY);
        // Each slice spans a sixth of a turn, 60 degrees.
        double sliceAngle = (Math.PI * 2.0) / PAGE_SIZE;

        // Each row is drawn as runs of equal color to keep the number of fills low.
        for (int dy = -outerRadius; dy <= outerRadius; dy++) {
            // Start x and color of the current run of equal-colored pixels; color 0 means no
            // pixel, so runStart is only read once a non-zero color has set it.
            int runStart = Integer.MIN_VALUE;
            int runColor = 0;

            for (int dx = -outerRadius; dx <= outerRadius; dx++) {
                // Distance is measured from the pixel's offset to the center, so pixels between
                // the inner and outer radius form the ring.
                double distance = Math.sqrt((double) dx * dx + (double) dy * dy);
                int color = 0;

                if (distance >= innerRadius && distance <= outerRadius) {
                    double angle = normalizedAngle(dx, dy);
                    // normalizedAngle returns a value below a full turn, and the min keeps a
                    // rounded-up quotient from producing slot 6.
                    int slice = Math.min(PAGE_SIZE - 1, (int) (angle / sliceAngle));
                    double angleInSlice = angle - slice * sliceAngle;
                    // Pixels within 0.032 rad of a slice boundary form the dividers; that is about
                    // 2.4 px wide at radius 74 and about 1.1 px at radius 35, so the dividers
                    // narrow toward the hub.
                    boolean onEdge = angleInSlice < 0.032D || angleInSlice > sliceAngle - 0.032D;
                    int categoryIndex = firstIndex + slice;
                    // Slots past the last category on this page are drawn in a dim color and never
                    // highlighted.
                    boolean slotFilled = slice < visibleSlots;

                    // The divider test comes first, so empty, hovered and selected slots all keep
                    // their borders.
                    if (onEdge) {
                        color = 0xFF090A0C;
                    } else if (!slotFilled) {
                        color = 0xAA17191D;
                    } else if (categoryIndex == hoveredIndex) {
                        color = 0xFF5A4829;
                    } else if (!favoritesSelected && categoryIndex == selectedCategory) {
                        color = 0xFF4C6539;
                    } else {
                        // Unselected slots alternate between two shades by slot parity.
                        color = (slice & 1) == 0 ? 0xE92B2E34 : 0xE925282E;
                    }
                }

                // A color change ends the current run, which is filled from runStart up to, but
                // not including, this pixel; runs of color 0 are skipped.
                if (color != runColor) {
                    if (runColor != 0) {
                        graphics.fill(centerX + runStart, centerY + dy, centerX + dx, centerY + dy + 1, runColor);
                    }
                    runStart = dx;
                    runColor = color;
                }
            }

            // Flushes the run still open at the row's end, whose right edge is outerRadius
            // inclusive, hence the + 1 on the exclusive bound.
            if (runColor != 0) {
                graphics.fill(centerX + runStart, centerY + dy, centerX + outerRadius + 1, centerY + dy + 1, runColor);
            }
        }

        // Two-pixel outlines at the outer and inner radius are drawn over the ring's edges.
        drawCircleOutline(graphics, centerX, centerY, outerRadius, 0xFF090A0C);
        drawCircleOutline(graphics, centerX, centerY, innerRadius, 0xFF090A0C);

        // Same formula as getCenterRadius, so the drawn hub matches the area that clicks and hover
        // labels test.
        int hubRadius = Math.max(24, innerRadius - 5);
        boolean hubHovered = isInCircle(mouseX, mouseY, centerX, centerY, hubRadius);
        drawCircle(graphics, centerX, centerY, hubRadius + 2, 0xFF08090B);
        drawCircle(graphics, centerX, centerY, hubRadius, hubHovered ? 0xFF5A4829 : favoritesSelected ? 0xFF4C6539 : 0xED30333A);
        drawHeartIcon(graphics, centerX, centerY - 2, 1);
        // The count appears only when at least one configured command is a favorite.
        int favoriteCount = getFavoriteCount();
        if (favoriteCount > 0) {
            graphics.centeredText(font, Component.literal(Integer.toString(favoriteCount)), centerX, centerY + 13, 0xFFFFD77B);
        }

        // Icons sit midway through the ring; with radii 35 and 74 that is 54 px from the center.
        int labelRadius = (innerRadius + outerRadius) / 2;
        for (int i = 0; i < visibleSlots; i++) {
            int index = firstIndex + i;
            int[] point = getSlotPoint(i, labelRadius);
            String name = CommandPouchConfig.get().categories.get(index).name;
            drawCategoryIcon(graphics, name, point[0], point[1], index == hoveredIndex || index == selectedCategory);
        }
    }

    /**
     * Lays out five buttons side by side, centered under the wheel, plus page dots when there is
     * more than one page; handleBottomControls repeats these widths and must stay in step.
     */
    private void drawBottomControls(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int y = getControlY();
        int centerX = getWheelCenterX();
        int gap = 5;
        int sideWidth = 24;
        int deleteWidth = 62;
        int settingsWidth = 22;
        int addWidth = 72;
        // Total width is 24 + 62 + 22 + 72 + 24 + 4 * 5 = 224, so the row starts 112 px left of
        // the wheel center.
        int totalWidth = sideWidth + deleteWidth + settingsWidth + addWidth + sideWidth + gap * 4;
        int x = centerX - totalWidth / 2;
        int pageCount = getPageCount();

        // The page arrows are drawn disabled with a single page, although clicks on them still
        // reach changeCategoryPage.
        drawControlButton(graphics, x, y, sideWidth, 20, "<", mouseX, mouseY, pageCount > 1);
        x += sideWidth + gap;
        drawControlButton(graphics, x, y, deleteWidth, 20, "Delete", mouseX, mouseY, true);
        x += deleteWidth + gap;
        drawSettingsControlButton(graphics, x, y, settingsWidth, 20, mouseX, mouseY);
        x += settingsWidth + gap;
        drawControlButton(graphics, x, y, addWidth, 20, "Add cmd", mouseX, mouseY, true);
        x += addWidth + gap;
        drawControlButton(graphics, x, y, sideWidth, 20, ">", mouseX, mouseY, pageCount > 1);

        if (pageCount > 1) {
            // One 4-px square every 7 px; three pages give 3 * 7 - 3 = 18 px of dots, centered 27
            // px below the row's top, which is why getWheelCenterY reserves more height when pages
            // exceed one.
            int dotsWidth = pageCount * 7 - 3;
            int dotsX = centerX - dotsWidth / 2;
            int dotsY = y + 27;
            for (int i = 0; i < pageCount; i++) {
                int color = i == categoryPage ? 0xFF9FBC68 : 0xFF555960;
                graphics.fill(dotsX + i * 7, dotsY, dotsX + i * 7 + 4, dotsY + 4, color);
            }
        }
    }

    /**
     * Draws a bordered button with a centered label; a disabled button never shows hover colors.
     */
    private void drawControlButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, String label, int mouseX, int mouseY, boolean enabled) {
        boolean hovered = enabled && isInside(mouseX, mouseY, x, y, width, height);
        int borderColor = enabled ? (hovered ? 0xFFB58C42 : 0xFF4C5058) : 0xFF32353A;
        int fillColor = enabled ? (hovered ? 0xE33A3327 : 0xE324272D) : 0xAA1A1C20;
        int textColor = enabled ? 0xFFFFFFFF : 0xFF666A71;
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, borderColor);
        graphics.fill(x, y, x + width, y + height, fillColor);
        graphics.centeredText(font, Component.literal(label), x + width / 2, y + 6, textColor);
    }

    /**
     * Draws the settings button; its icon is built only from rectangle fills and is always
     * enabled.
     */
    private void drawSettingsControlButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
        boolean hovered = isInside(mouseX, mouseY, x, y, width, height);
        int borderColor = hovered ? 0xFFB58C42 : 0xFF4C5058;
        int fillColor = hovered ? 0xE33A3327 : 0xE324272D;
        int iconColor = 0xFFF2F2F2;
        int iconCoreColor = hovered ? 0xFF3A3327 : 0xFF24272D;
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, borderColor);
        graphics.fill(x, y, x + width, y + height, fillColor);

        int cx = x + width / 2;
        int cy = y + height / 2;
        // The icon is a 7x7 body, four 3-px teeth on the sides, four 2x2 diagonal teeth, and a 3x3
        // core in the background color that hollows the middle.
        graphics.fill(cx - 3, cy - 3, cx + 4, cy + 4, iconColor);
        graphics.fill(cx - 1, cy - 6, cx + 2, cy - 3, iconColor);
        graphics.fill(cx - 1, cy + 4, cx + 2, cy + 7, iconColor);
        graphics.fill(cx - 6, cy - 1, cx - 3, cy + 2, iconColor);
        graphics.fill(cx + 4, cy - 1, cx + 7, cy + 2, iconColor);
        graphics.fill(cx - 4, cy - 4, cx - 2, cy - 2, iconColor);
        graphics.fill(cx + 3, cy - 4, cx + 5, cy - 2, iconColor);
        graphics.fill(cx - 4, cy + 3, cx - 2, cy + 5, iconColor);
        graphics.fill(cx + 3, cy + 3, cx + 5, cy + 5, iconColor);
        graphics.fill(cx - 1, cy - 1, cx + 2, cy + 2, iconCoreColor);
    }

    /**
     * Places a small button to the upper right of the wheel's rim that toggles the organizer; it
     * is active only when more categories exist than fit on one page.
     */
    private void drawOrganizerButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        OrganizerButton button = getOrganizerButton();
        boolean enabled = CommandPouchConfig.get().categories.size() > PAGE_SIZE;
        boolean hovered = enabled && isInside(mouseX, mouseY, button.x, button.y, button.width, button.height);
        int borderColor = enabled ? ((hovered || organizerOpen) ? 0xFFB58C42 : 0xFF4C5058) : 0xFF31343A;
        int fillColor = enabled ? (organizerOpen ? 0xE33A3327 : 0xE324272D) : 0xAA1A1C20;
        graphics.fill(button.x - 1, button.y - 1, button.x + button.width + 1, button.y + button.height + 1, borderColor);
        graphics.fill(button.x, button.y, button.x + button.width, button.y + button.height, fillColor);

        int lineColor = enabled ? 0xFFF2F2F2 : 0xFF666A71;
        int lineX = button.x + 5;
        int lineWidth = button.width - 10;
        // Three 2-px bars 5 px apart form the menu icon.
        for (int i = 0; i < 3; i++) {
            int lineY = button.y + 5 + i * 5;
            graphics.fill(lineX, lineY, lineX + lineWidth, lineY + 2, lineColor);
        }
    }

    /**
     * Draws the organizer panel: a titled grid of every category beyond the first page, scrolled
     * by organizerScroll, with a scrollbar when rows overflow.
     */
    private void drawOrganizerPanel(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        OrganizerLayout layout = getOrganizerLayout();
        graphics.fill(layout.x - 2, layout.y - 2, layout.x + layout.width + 2, layout.y + layout.height + 2, 0xFF090A0C);
        graphics.fill(layout.x - 1, layout.y - 1, layout.x + layout.width + 1, layout.y + layout.height + 1, 0xFF4A4E55);
        graphics.fill(layout.x, layout.y, layout.x + layout.width, layout.y + layout.height, 0xF21B1E23);

        // The title changes once a valid extra category has been picked, prompting the user to
        // click a wheel slot to swap with.
        String title = organizerSelectedCategory >= PAGE_SIZE
                && organizerSelectedCategory < CommandPouchConfig.get().categories.size()
                ? "Choose wheel slot" : "Choose category";
        graphics.centeredText(font, Component.literal(title), layout.x + layout.width / 2, layout.y + 7, 0xFFF4F4F4);

        // Holds category indices starting at PAGE_SIZE; list position n sits in row n / 3 and
        // column n % 3.
        List<Integer> categories = getOrganizerCategories();
        if (categories.isEmpty()) {
            graphics.centeredText(font, Component.literal("No extra categories"), layout.x + layout.width / 2, layout.y + 34, 0xFF90959D);
            return;
        }

        int gridTop = layout.y + 22;
        int gridBottom = layout.y + layout.height - 6;
        // The scroll offset splits into whole rows and a remainder; for example, scroll 50 gives
        // first row 1 and every row shifted up by 8 px.
        int firstRow = (int) (organizerScroll / ORGANIZER_CELL_STEP);
        int rowOffset = (int) (organizerScroll % ORGANIZER_CELL_STEP);
        // Rounds up, so 8 extra categories need 3 rows.
        int rowCount = (categories.size() + ORGANIZER_COLUMNS - 1) / ORGANIZER_COLUMNS;

        for (int row = firstRow; row < rowCount; row++) {
            int cellY = gridTop + (row - firstRow) * ORGANIZER_CELL_STEP - rowOffset;
            // Rows are in order, so once a row starts at or below the band's bottom, no later row
            // can show.
            if (cellY >= gridBottom) {
                break;
            }

            for (int col = 0; col < ORGANIZER_COLUMNS; col++) {
                int listIndex = row * ORGANIZER_COLUMNS + col;
                if (listIndex >= categories.size()) {
                    continue;
                }

                int categoryIndex = categories.get(listIndex);
                int cellX = layout.x + 6 + col * ORGANIZER_CELL_STEP;
                // Only cells wholly outside the band from gridTop to gridBottom are skipped; a
                // partly visible cell is drawn whole.
                if (cellY + ORGANIZER_CELL <= gridTop || cellY >= gridBottom) {
                    continue;
                }

                boolean hovered = isInside(mouseX, mouseY, cellX, cellY, ORGANIZER_CELL, ORGANIZER_CELL);
                boolean selected = categoryIndex == organizerSelectedCategory;
                int borderColor = selected ? 0xFF9CBF61 : hovered ? 0xFFB58C42 : 0xFF4B4F56;
                int fillColor = selected ? 0xFF303A2A : hovered ? 0xFF34312B : 0xFF292C31;
                graphics.fill(cellX - 1, cellY - 1, cellX + ORGANIZER_CELL + 1, cellY + ORGANIZER_CELL + 1, borderColor);
                graphics.fill(cellX, cellY, cellX + ORGANIZER_CELL, cellY + ORGANIZER_CELL, fillColor);

                String name = CommandPouchConfig.get().categories.get(categoryIndex).name;
                drawCategoryIcon(graphics, name, cellX + ORGANIZER_CELL / 2, cellY + ORGANIZER_CELL / 2, selected || hovered);
            }
        }

        // The scrollbar sits 4 px inside the panel's right edge and is hidden when nothing can
        // scroll.
        drawScrollbar(graphics, layout.x + layout.width - 4, gridTop, gridBottom, getMaxOrganizerScroll(), organizerScroll);
    }

    /**
     * Shows the name of whatever the mouse is over above the wheel, checking organizer cells
     * first, then wheel slots, then the hub.
     */
    private void drawHoverLabel(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        String label = null;
        int organizerCategory = getOrganizerCategoryAt(mouseX, mouseY);
        int wheelCategory = getHoveredCategoryIndex(mouseX, mouseY);

        // The organizer cell takes precedence because the panel can be clamped over the wheel on
        // narrow screens.
        if (organizerCategory >= 0 && organizerCategory < CommandPouchConfig.get().categories.size()) {
            label = CommandPouchConfig.get().categories.get(organizerCategory).name;
        } else if (wheelCategory >= 0 && wheelCategory < CommandPouchConfig.get().categories.size()) {
            label = CommandPouchConfig.get().categories.get(wheelCategory).name;
        } else if (isInCircle(mouseX, mouseY, getWheelCenterX(), getWheelCenterY(), getCenterRadius())) {
            label = "Favorites";
        }

        if (label != null) {
            // The label is drawn 17 px above the wheel's rim.
            graphics.centeredText(font, Component.literal(label), getWheelCenterX(), getWheelCenterY() - getWheelOuterRadius() - 17, 0xFFF5F5F5);
        }
    }

    /**
     * Draws the frame of the popup and its pointer, then fills it with either the template form or
     * the command list, depending on templateCommand.
     */
    private void drawPopup(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        PopupLayout layout = getPopupLayout();
        // The pointer is drawn before the frame so the frame's fills cover its base.
        drawPopupPointer(graphics, layout);
        graphics.fill(layout.x - 2, layout.y - 2, layout.x + layout.width + 2, layout.y + layout.height + 2, 0xFF090A0C);
        graphics.fill(layout.x - 1, layout.y - 1, layout.x + layout.width + 1, layout.y + layout.height + 1, 0xFF4A4E55);
        graphics.fill(layout.x, layout.y, layout.x + layout.width, layout.y + layout.height, 0xF21B1E23);

        if (templateCommand != null) {
            drawTemplatePopup(graphics, mouseX, mouseY, layout);
        } else {
            drawCommandPopup(graphics, mouseX, mouseY, layout);
        }
    }

    /**
     * Draws a stepped triangle on the popup side facing the wheel, out of three overlapping
     * border-colored fills and a final panel-colored fill.
     */
    private void drawPopupPointer(GuiGraphicsExtractor graphics, PopupLayout layout) {
        // Keeps the tip at least 8 px inside the popup's top and bottom even when the anchor lies
        // beyond them.
        int pointerY = Math.max(layout.y + 8, Math.min(layout.y + layout.height - 8, layout.anchorY));
        if (layout.onRight) {
            graphics.fill(layout.x - 7, pointerY - 1, layout.x, pointerY + 2, 0xFF4A4E55);
            graphics.fill(layout.x - 5, pointerY - 3, layout.x, pointerY + 4, 0xFF4A4E55);
            graphics.fill(layout.x - 3, pointerY - 5, layout.x, pointerY + 6, 0xFF4A4E55);
            graphics.fill(layout.x - 2, pointerY - 4, layout.x, pointerY + 5, 0xF21B1E23);
        } else {
            int tipX = layout.x + layout.width;
            graphics.fill(tipX, pointerY - 1, tipX + 7, pointerY + 2, 0xFF4A4E55);
            graphics.fill(tipX, pointerY - 3, tipX + 5, pointerY + 4, 0xFF4A4E55);
            graphics.fill(tipX, pointerY - 5, tipX + 3, pointerY + 6, 0xFF4A4E55);
            graphics.fill(tipX, pointerY - 4, tipX + 2, pointerY + 5, 0xF21B1E23);
        }
    }

    /**
     * Draws one card per displayed command at 26-px pitch, shifted by commandScroll, with a
     * favorite star and a marker for templated commands.
     */
    private void drawCommandPopup(GuiGraphicsExtractor graphics, int mouseX, int mouseY, PopupLayout layout) {
        List<CommandPouchConfig.CommandButton> commands = getDisplayedCommands();
        if (commands.isEmpty()) {
            // The empty message depends on whether favorites or a category owns the popup.
            String emptyText = favoritesSelected ? "No favorites yet" : "No commands";
            graphics.centeredText(font, Component.literal(emptyText), layout.x + layout.width / 2, layout.y + 16, 0xFF9A9FA7);
            return;
        }

        int width = layout.width - 12;
        int top = layout.y + 6;
        int bottom = layout.y + layout.height - 6;
        for (int i = 0; i < commands.size(); i++) {
            int x = layout.x + 6;
            // Card i starts at top + i * 26 - scroll; with scroll 30 the second card starts 4 px
            // above top.
            int y = (int) (top + i * (CARD_HEIGHT + CARD_GAP) - commandScroll);
            // Only cards wholly outside the band are skipped, so partly scrolled cards are still
            // drawn, but getCommandAt ignores them.
            if (y + CARD_HEIGHT < top || y > bottom) {
                continue;
            }

            CommandPouchConfig.CommandButton command = commands.get(i);
            boolean hovered = isInside(mouseX, mouseY, x, y, width, CARD_HEIGHT);
            boolean favorite = CommandPouchFavorites.isFavorite(command.command);
            int borderColor = hovered ? 0xFF9CBF61 : favorite ? 0xFF7A7045 : 0xFF4B4F56;
            int fillColor = hovered ? 0xFF30362B : 0xFF292C31;
            graphics.fill(x - 1, y - 1, x + width + 1, y + CARD_HEIGHT + 1, borderColor);
            graphics.fill(x, y, x + width, y + CARD_HEIGHT, fillColor);

            // Commands that contain a placeholder are marked so the user knows a click opens the
            // form rather than running the command.
            String prefix = hasTemplate(command.command) ? "{} " : "";
            // Leaves room on the right for the star; a 154-wide popup gives a card 142 px wide and
            // a text budget of 114 px, which trimToWidth turns into 19 characters.
            String text = prefix + trimToWidth(command.label, width - 28);
            graphics.text(font, Component.literal(text), x + 7, y + 7, 0xFFF4F4F4);
            if (favorite) {
                graphics.text(font, Component.literal("*"), x + width - 12, y + 7, 0xFFFFD277);
            }
        }

        drawScrollbar(graphics, layout.x + layout.width - 4, top, bottom, getMaxCommandScroll(), commandScroll);
    }

    /**
     * Draws the command label as a title, one labelled input per field, the Back and Run buttons,
     * and finally the suggestion list.
     */
    private void drawTemplatePopup(GuiGraphicsExtractor graphics, int mouseX, int mouseY, PopupLayout layout) {
        String title = trimToWidth(templateCommand.label, layout.width - 20);
        graphics.text(font, Component.literal(title), layout.x + 8, layout.y + 7, 0xFFFFFFFF);

        // Fields start 24 px below the popup top and step by 39 px (11 for the label, 20 for the
        // input, 8 of spacing); handleTemplateClick, getSuggestionLayout and getPopupLayout assume
        // the same numbers.
        int fieldY = layout.y + 24;
        int fieldWidth = layout.width - 16;
        for (int i = 0; i < templateFields.size(); i++) {
            TemplateField field = templateFields.get(i);
            graphics.text(font, Component.literal(field.name + ":"), layout.x + 8, fieldY, 0xFFBFC4CC);

            int inputY = fieldY + 11;
            boolean focused = i == focusedTemplateField;
            boolean hovered = isInside(mouseX, mouseY, layout.x + 8, inputY, fieldWidth, 20);
            graphics.fill(layout.x + 7, inputY - 1, layout.x + 9 + fieldWidth, inputY + 21, focused ? 0xFFB58C42 : hovered ? 0xFF6C717B : 0xFF3D424B);
            graphics.fill(layout.x + 8, inputY, layout.x + 8 + fieldWidth, inputY + 20, 0xFF20242A);

            // An empty field without focus shows a placeholder hint; the focused field shows its
            // value followed by an underscore caret.
            String shownText = field.value.isEmpty() && !focused ? "<enter value>" : field.value + (focused ? "_" : "");
            int textColor = field.value.isEmpty() && !focused ? 0xFF737983 : 0xFFF4F4F4;
            graphics.text(font, Component.literal(trimToWidth(shownText, fieldWidth - 10)), layout.x + 13, inputY + 6, textColor);
            fieldY += 39;
        }

        int buttonY = layout.y + layout.height - 27;
        // Two buttons with 7-px margins and an 8-px gap; at width 216 each is 97 px wide.
        int buttonWidth = (layout.width - 22) / 2;
        drawControlButton(graphics, layout.x + 7, buttonY, buttonWidth, 19, "Back", mouseX, mouseY, true);
        drawControlButton(graphics, layout.x + layout.width - 7 - buttonWidth, buttonY, buttonWidth, 19, "Run", mouseX, mouseY, true);
        // Suggestions are drawn after the fields and buttons so the list covers them.
        drawTemplateSuggestions(graphics, mouseX, mouseY, layout);
    }

    /**
     * Draws the visible window of suggestions over the form; the selected row and the hovered row
     * get different backgrounds, and known selectors get a short description aligned right.
     */
    private void drawTemplateSuggestions(GuiGraphicsExtractor graphics, int mouseX, int mouseY, PopupLayout layout) {
        if (templateSuggestions.isEmpty()) {
            return;
        }

        SuggestionLayout suggestions = getSuggestionLayout(layout);
        graphics.fill(suggestions.x - 1, suggestions.y - 1, suggestions.x + suggestions.width + 1, suggestions.y + suggestions.height + 1, 0xFF090A0C);
        graphics.fill(suggestions.x, suggestions.y, suggestions.x + suggestions.width, suggestions.y + suggestions.height, 0xF8272A30);

        for (int i = 0; i < suggestions.visibleCount; i++) {
            // startIndex from getSuggestionLayout scrolls the window so the selected suggestion
            // stays visible.
            int index = suggestions.startIndex + i;
            String suggestion = templateSuggestions.get(index);
            int rowY = suggestions.y + 1 + i * suggestions.rowHeight;
            boolean hovered = isInside(mouseX, mouseY, suggestions.x + 1, rowY, suggestions.width - 2, suggestions.rowHeight);
            boolean selected = index == selectedSuggestion;
            if (hovered || selected) {
                graphics.fill(suggestions.x + 1, rowY, suggestions.x + suggestions.width - 1, rowY + suggestions.rowHeight, selected ? 0xFF405331 : 0xFF34383F);
            }

            graphics.text(font, Component.literal(suggestion), suggestions.x + 6, rowY + 5, 0xFFF4F4F4);
            // Only the five selector strings have descriptions; any other suggestion shows its
            // text alone.
            String description = selectorDescription(suggestion);
            if (description != null) {
                int descWidth = font.width(description);
                graphics.text(font, Component.literal(description), suggestions.x + suggestions.width - descWidth - 6, rowY + 5, 0xFF9FA5AD);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Converts to logical coordinates once; every hit test below uses the scaled layout.
        double logicalX = toLogicalX(event.x());
        double logicalY = toLogicalY(event.y());
        int button = event.button();

        // The popup is drawn last, over the organizer button, the bottom row and the wheel, so
        // the form and the card under the mouse take the click first.
        if (templateCommand != null && handleTemplateClick(logicalX, logicalY, button)) {
            return true;
        }

        // getCommandAt returns null while the form is open or no popup is shown, so this branch
        // only sees command cards.
        CommandPouchConfig.CommandButton command = getCommandAt(logicalX, logicalY);
        if (command != null) {
            // A right click toggles the favorite and keeps the screen open.
            if (button == 1) {
                CommandPouchFavorites.toggle(command.command);
                return true;
            }

            // A left click either opens the placeholder form or sends the command at once, which
            // closes the screen.
            if (button == 0) {
                if (hasTemplate(command.command)) {
                    beginTemplate(command);
                } else {
                    executeCommand(command.command);
                }
                return true;
            }
        }

        // The organizer button and bottom controls only react to the left button.
        if (button == 0 && handleOrganizerButton(logicalX, logicalY)) {
            return true;
        }
        if (button == 0 && handleBottomControls(logicalX, logicalY)) {
            return true;
        }

        // Returns false for a hub click after closing the organizer, so that same click goes on to
        // toggle favorites below.
        if (organizerOpen && handleOrganizerClick(logicalX, logicalY, button)) {
            return true;
        }

        // While the form is open, clicks inside the popup are consumed, and a left click anywhere
        // else closes the whole screen rather than only the form.
        if (templateCommand != null) {
            PopupLayout popup = getPopupLayout();
            if (isInside(logicalX, logicalY, popup.x, popup.y, popup.width, popup.height)) {
                return true;
            }
            if (button == 0) {
                onClose();
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }

        int centerX = getWheelCenterX();
        int centerY = getWheelCenterY();
        // A hub click toggles favorites: a second click closes the popup, otherwise favorites
        // replaces any open category and the list scroll resets.
        if (button == 0 && isInCircle(logicalX, logicalY, centerX, centerY, getCenterRadius())) {
            if (favoritesSelected) {
                closePopup();
            } else {
                favoritesSelected = true;
                selectedCategory = -1;
                commandScroll = 0;
            }
            return true;
        }

        // The same toggle for a wheel slot: clicking the open category closes it, and clicking
        // another one opens that one instead.
        int hoveredIndex = getHoveredCategoryIndex(logicalX, logicalY);
        if (button == 0 && hoveredIndex >= 0) {
            if (!favoritesSelected && selectedCategory == hoveredIndex) {
                closePopup();
            } else {
                selectedCategory = hoveredIndex;
                favoritesSelected = false;
                commandScroll = 0;
            }
            return true;
        }

        // Clicks on the popup, organizer panel, organizer button or wheel that no handler used are
        // consumed, so they do not fall through to the close below.
        if (isPopupOpen()) {
            PopupLayout popup = getPopupLayout();
            if (isInside(logicalX, logicalY, popup.x, popup.y, popup.width, popup.height)) {
                return true;
            }
        }

        if (organizerOpen) {
            OrganizerLayout organizer = getOrganizerLayout();
            if (isInside(logicalX, logicalY, organizer.x, organizer.y, organizer.width, organizer.height)) {
                return true;
            }
        }

        OrganizerButton organizerButton = getOrganizerButton();
        if (isInside(logicalX, logicalY, organizerButton.x, organizerButton.y, organizerButton.width, organizerButton.height)) {
            return true;
        }

        if (isInCircle(logicalX, logicalY, getWheelCenterX(), getWheelCenterY(), getWheelOuterRadius())) {
            return true;
        }

        // A left click on empty space closes the screen.
        if (button == 0) {
            onClose();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Returns true for any click on the organizer button, even when it is disabled, so the click
     * does not close the screen.
     */
    private boolean handleOrganizerButton(double logicalX, double logicalY) {
        OrganizerButton button = getOrganizerButton();
        if (!isInside(logicalX, logicalY, button.x, button.y, button.width, button.height)) {
            return false;
        }
        if (CommandPouchConfig.get().categories.size() <= PAGE_SIZE) {
            return true;
        }

        // Opening the organizer closes the popup and jumps to page 0, since wheel slots picked in
        // the organizer always refer to indices 0 to 5.
        if (organizerOpen) {
            closeOrganizer();
        } else {
            closePopup();
            categoryPage = 0;
            organizerOpen = true;
            organizerSelectedCategory = -1;
            organizerScroll = 0;
        }
        return true;
    }

    /**
     * Handles a left click while the organizer is open: picking an extra category, swapping it
     * into a clicked wheel slot, or consuming clicks on the panel.
     */
    private boolean handleOrganizerClick(double logicalX, double logicalY, int button) {
        if (button != 0 || !organizerOpen) {
            return false;
        }

        int categoryIndex = getOrganizerCategoryAt(logicalX, logicalY);
        // getOrganizerCategoryAt only returns indices of at least PAGE_SIZE, or -1, so this only
        // fires on a grid cell.
        if (categoryIndex >= PAGE_SIZE) {
            organizerSelectedCategory = categoryIndex;
            return true;
        }

        if (isInCircle(logicalX, logicalY, getWheelCenterX(), getWheelCenterY(), getCenterRadius())) {
            closeOrganizer();
            return false;
        }

        // Uses the bare ring slot rather than getHoveredCategoryIndex, and any slot click is
        // consumed, so normal category selection on the wheel is blocked while the organizer is
        // open.
        int slot = getHoveredWheelSlot(logicalX, logicalY);
        if (slot >= 0 && slot < PAGE_SIZE) {
            // A swap needs a valid picked category and a slot that holds a category; a slot click
            // with no pick does nothing but is still consumed.
            if (organizerSelectedCategory >= PAGE_SIZE
                    && organizerSelectedCategory < CommandPouchConfig.get().categories.size()
                    && slot < CommandPouchConfig.get().categories.size()) {
                swapPinnedCategory(organizerSelectedCategory, slot);
                organizerSelectedCategory = -1;
                // Re-clamped after the swap; the number of extra categories does not change, but
                // the clamp keeps the scroll within the current range.
                organizerScroll = clampScroll(organizerScroll, getMaxOrganizerScroll());
            }
            return true;
        }

        OrganizerLayout layout = getOrganizerLayout();
        // Clicks inside the panel that hit no cell are consumed; others return false and fall
        // through.
        return isInside(logicalX, logicalY, layout.x, layout.y, layout.width, layout.height);
    }

    /**
     * Exchanges two entries in the configuration's own category list in place, then saves and
     * closes the popup; for example, picking index 9 and slot 2 swaps categories 9 and 2.
     */
    private void swapPinnedCategory(int fromIndex, int toIndex) {
        List<CommandPouchConfig.Category> categories = CommandPouchConfig.get().categories;
        if (fromIndex < 0 || fromIndex >= categories.size() || toIndex < 0 || toIndex >= categories.size() || fromIndex == toIndex) {
            return;
        }

        CommandPouchConfig.Category previous = categories.get(fromIndex);
        categories.set(fromIndex, categories.get(toIndex));
        categories.set(toIndex, previous);
        persistCategoryOrder();
        // Closes the popup because selectedCategory is an index and may now name the other
        // category.
        closePopup();
    }

    /**
     * Reflectively calls CommandPouchConfig's declared no-argument static method named save,
     * making it accessible first; any failure is logged and the new order stays in memory only.
     */
    private void persistCategoryOrder() {
        try {
            Method save = CommandPouchConfig.class.getDeclaredMethod("save");
            save.setAccessible(true);
            save.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            CommandPouchClient.LOGGER.warn("Could not save the customized radial category order.", exception);
        }
    }

    /**
     * Resets all organizer state; the wheel page is left unchanged.
     */
    private void closeOrganizer() {
        organizerOpen = false;
        organizerSelectedCategory = -1;
        organizerScroll = 0;
    }

    /**
     * Hit tests the bottom row left to right with the same widths and gaps as drawBottomControls,
     * advancing x past each button.
     */
    private boolean handleBottomControls(double logicalX, double logicalY) {
        int y = getControlY();
        int centerX = getWheelCenterX();
        int gap = 5;
        int sideWidth = 24;
        int deleteWidth = 62;
        int settingsWidth = 22;
        int addWidth = 72;
        int totalWidth = sideWidth + deleteWidth + settingsWidth + addWidth + sideWidth + gap * 4;
        int x = centerX - totalWidth / 2;

        if (isInside(logicalX, logicalY, x, y, sideWidth, 20)) {
            changeCategoryPage(-1);
            return true;
        }
        x += sideWidth + gap;

        // The delete, settings and add screens receive this screen, presumably so they can return
        // to it.
        if (isInside(logicalX, logicalY, x, y, deleteWidth, 20)) {
            Minecraft.getInstance().gui.setScreen(new CommandPouchDeleteScreen(this));
            return true;
        }
        x += deleteWidth + gap;

        if (isInside(logicalX, logicalY, x, y, settingsWidth, 20)) {
            Minecraft.getInstance().gui.setScreen(new CommandPouchSettingsScreen(this));
            return true;
        }
        x += settingsWidth + gap;

        if (isInside(logicalX, logicalY, x, y, addWidth, 20)) {
            // The add screen starts with the open category, or the first one when none is open,
            // clamped to the list; with no categories the click is consumed and nothing opens.
            int index = selectedCategory >= 0 ? selectedCategory : 0;
            if (!CommandPouchConfig.get().categories.isEmpty()) {
                index = Math.max(0, Math.min(index, CommandPouchConfig.get().categories.size() - 1));
                Minecraft.getInstance().gui.setScreen(new CommandPouchQuickAddScreen(this, index));
            }
            return true;
        }
        x += addWidth + gap;

        if (isInside(logicalX, logicalY, x, y, sideWidth, 20)) {
            changeCategoryPage(1);
            return true;
        }

        return false;
    }

    /**
     * Moves the wheel by delta pages with wraparound and closes the organizer first, even when
     * there is only one page.
     */
    private void changeCategoryPage(int delta) {
        if (organizerOpen) {
            closeOrganizer();
        }

        int pageCount = getPageCount();
        if (pageCount <= 1) {
            return;
        }
        // floorMod wraps in both directions; with 3 pages, page 0 minus 1 becomes page 2.
        categoryPage = Math.floorMod(categoryPage + delta, pageCount);
        // An open category belongs to the old page, so it is closed; a favorites popup does not
        // depend on the page and stays open.
        if (!favoritesSelected) {
            selectedCategory = -1;
            commandScroll = 0;
            cancelTemplate();
        }
    }

    /**
     * Handles a left click inside the form, in order of overlap: the suggestion list, the inputs,
     * then Back and Run; returns false when nothing was hit.
     */
    private boolean handleTemplateClick(double logicalX, double logicalY, int button) {
        if (button != 0) {
            return false;
        }

        PopupLayout popup = getPopupLayout();
        if (!templateSuggestions.isEmpty()) {
            SuggestionLayout suggestions = getSuggestionLayout(popup);
            if (isInside(logicalX, logicalY, suggestions.x, suggestions.y, suggestions.width, suggestions.height)) {
                // The row is computed from the list's 1-px inner top; clicks on the border or
                // padding fall outside the visible rows and are consumed without accepting.
                int row = (int) ((logicalY - suggestions.y - 1) / suggestions.rowHeight);
                if (row >= 0 && row < suggestions.visibleCount) {
                    selectedSuggestion = suggestions.startIndex + row;
                    acceptSelectedSuggestion();
                }
                return true;
            }
        }

        // Repeats the field geometry from drawTemplatePopup: the input starts 11 px below each
        // 39-px block's top.
        int fieldY = popup.y + 24;
        int fieldWidth = popup.width - 16;
        for (int i = 0; i < templateFields.size(); i++) {
            int inputY = fieldY + 11;
            if (isInside(logicalX, logicalY, popup.x + 8, inputY, fieldWidth, 20)) {
                focusedTemplateField = i;
                updateTemplateSuggestions();
                return true;
            }
            fieldY += 39;
        }

        // Back returns to the command list without closing the popup; Run substitutes the values
        // and sends the command.
        int buttonY = popup.y + popup.height - 27;
        int buttonWidth = (popup.width - 22) / 2;
        if (isInside(logicalX, logicalY, popup.x + 7, buttonY, buttonWidth, 19)) {
            cancelTemplate();
            return true;
        }
        if (isInside(logicalX, logicalY, popup.x + popup.width - 7 - buttonWidth, buttonY, buttonWidth, 19)) {
            runTemplate();
            return true;
        }

        return false;
    }

    /**
     * With the form open, keys edit the focused field, move through suggestions or fields, run, or
     * cancel; otherwise Escape closes the organizer and the open key closes the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        int modifiers = event.modifiers();

        if (templateCommand != null) {
            // Escape leaves the form but keeps the category popup open, since cancelTemplate does
            // not touch the selection.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                cancelTemplate();
                return true;
            }
            // Removes the last UTF-16 unit of the value and refreshes suggestions even when the
            // value was already empty.
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                TemplateField field = focusedField();
                if (field != null && !field.value.isEmpty()) {
                    field.value = field.value.substring(0, field.value.length() - 1);
                }
                updateTemplateSuggestions();
                return true;
            }
            // Up and Down wrap around the suggestion list; without suggestions they fall through
            // to the base handler.
            if (key == GLFW.GLFW_KEY_UP && !templateSuggestions.isEmpty()) {
                selectedSuggestion = Math.floorMod(selectedSuggestion - 1, templateSuggestions.size());
                return true;
            }
            if (key == GLFW.GLFW_KEY_DOWN && !templateSuggestions.isEmpty()) {
                selectedSuggestion = Math.floorMod(selectedSuggestion + 1, templateSuggestions.size());
                return true;
            }
            // Tab accepts the selected suggestion when a list is shown; because accepting clears
            // the list, a second Tab moves focus to the next field, wrapping after the last.
            if (key == GLFW.GLFW_KEY_TAB) {
                if (!templateSuggestions.isEmpty()) {
                    acceptSelectedSuggestion();
                } else if (!templateFields.isEmpty()) {
                    focusedTemplateField = (focusedTemplateField + 1) % templateFields.size();
                    updateTemplateSuggestions();
                }
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                runTemplate();
                return true;
            }
            // Other keys with the form open go to the base screen and skip the organizer and
            // open-key checks.
            return super.keyPressed(event);
        }

        if (key == GLFW.GLFW_KEY_ESCAPE && organizerOpen) {
            closeOrganizer();
            return true;
        }

        // Pressing the key that opened the menu closes it again.
        if (CommandPouchClient.matchesOpenKey(key, 0, modifiers)) {
            onClose();
            return true;
        }

        return super.keyPressed(event);
    }

    /**
     * Appends typed characters to the focused field while the form is open; control characters
     * below 32 go to the base handler instead.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (templateCommand != null && event.codepoint() >= 32) {
            TemplateField field = focusedField();
            String text = new String(Character.toChars(event.codepoint()));
            // Values are capped at 96 UTF-16 units; an extra character is dropped but the event
            // still counts as handled.
            if (field != null && text != null && field.value.length() + text.length() <= 96) {
                field.value += text;
                updateTemplateSuggestions();
            }
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Scroll order: the organizer panel, then the command popup, then the wheel area, which pages;
     * while the form is open nothing here scrolls.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        mouseX = toLogicalX(mouseX);
        mouseY = toLogicalY(mouseY);

        if (templateCommand != null) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        if (organizerOpen) {
            OrganizerLayout layout = getOrganizerLayout();
            if (isInside(mouseX, mouseY, layout.x, layout.y, layout.width, layout.height)) {
                // One notch moves one organizer row of 42 px; a positive scrollY scrolls up.
                organizerScroll = clampScroll(organizerScroll - scrollY * ORGANIZER_CELL_STEP, getMaxOrganizerScroll());
                return true;
            }
        }

        if (isPopupOpen()) {
            PopupLayout popup = getPopupLayout();
            if (isInside(mouseX, mouseY, popup.x, popup.y, popup.width, popup.height)) {
                // One notch moves one card plus gap, 26 px.
                commandScroll = clampScroll(commandScroll - scrollY * 26.0D, getMaxCommandScroll());
                return true;
            }
        }

        // The wheel's scroll area extends 8 px past the rim; scrolling down goes to the next page.
        if (isInCircle(mouseX, mouseY, getWheelCenterX(), getWheelCenterY(), getWheelOuterRadius() + 8) && scrollY != 0) {
            changeCategoryPage(scrollY < 0 ? 1 : -1);
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Sends the command without a leading slash, skipping blank commands and doing nothing when
     * there is no player; the screen closes in every case.
     */
    private void executeCommand(String command) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            String trimmed = command.trim();
            if (trimmed.startsWith("/")) {
                trimmed = trimmed.substring(1);
            }
            if (!trimmed.isEmpty()) {
                minecraft.player.connection.sendCommand(trimmed);
            }
        }
        onClose();
    }

    /**
     * Builds one form field per distinct placeholder, then either opens the form or, with no
     * placeholders, sends the command at once.
     */
    private void beginTemplate(CommandPouchConfig.CommandButton command) {
        templateFields.clear();
        Set<String> seen = new HashSet<>();
        // Placeholders are found in order, so fields appear in the order they occur in the command
        // text.
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(command.command);
        while (matcher.find()) {
            String inner = matcher.group(1).trim();
            // Duplicates are judged by trimmed inner text, so {player} twice gives one field,
            // while {count} and {count=5} give two.
            if (!seen.add(inner)) {
                continue;
            }

            String fieldName = inner;
            String defaultValue = "";
            // Text after the first equals sign is the default; {count=64} yields the name count
            // and an initial value of 64.
            int equals = inner.indexOf('=');
            if (equals >= 0) {
                fieldName = inner.substring(0, equals).trim();
                defaultValue = inner.substring(equals + 1).trim();
            }
            // A placeholder with an empty name, such as {=5} or { }, is labelled Value.
            if (fieldName.isEmpty()) {
                fieldName = "value";
            }
            // The token keeps the exact matched text, braces and spaces included, because
            // runTemplate replaces that literal text.
            templateFields.add(new TemplateField(matcher.group(), friendlyName(fieldName), defaultValue));
        }

        if (templateFields.isEmpty()) {
            executeCommand(command.command);
        } else {
            templateCommand = command;
            focusedTemplateField = 0;
            updateTemplateSuggestions();
        }
    }

    /**
     * Replaces every occurrence of each token with its trimmed value, so an empty field leaves
     * nothing where its placeholder was, then sends the result.
     */
    private void runTemplate() {
        if (templateCommand == null) {
            return;
        }

        String command = templateCommand.command;
        for (TemplateField field : templateFields) {
            command = command.replace(field.token, field.value.trim());
        }
        executeCommand(command);
    }

    /**
     * Leaves form mode and clears its state; the version bump makes any pending asynchronous
     * suggestions stale.
     */
    private void cancelTemplate() {
        templateCommand = null;
        templateFields.clear();
        templateSuggestions.clear();
        focusedTemplateField = 0;
        selectedSuggestion = 0;
        suggestionRequestVersion++;
    }

    /**
     * Closes whatever popup is open and any form inside it.
     */
    private void closePopup() {
        selectedCategory = -1;
        favoritesSelected = false;
        commandScroll = 0;
        cancelTemplate();
    }

    /**
     * Returns the focused field after clamping the focus index into range, or null when there are
     * no fields.
     */
    private TemplateField focusedField() {
        if (templateFields.isEmpty()) {
            return null;
        }
        focusedTemplateField = Math.max(0, Math.min(focusedTemplateField, templateFields.size() - 1));
        return templateFields.get(focusedTemplateField);
    }

    /**
     * Rebuilds the suggestion list for the focused field: command-tree completions first, then
     * selectors and online player names when the text starts with @ or the field name looks
     * player-related, all filtered by a case-insensitive prefix.
     */
    private void updateTemplateSuggestions() {
        templateSuggestions.clear();
        selectedSuggestion = 0;
        // Starts a new request; a completion from an earlier call carries a smaller number and is
        // ignored by applyAsyncCommandSuggestions.
        int version = ++suggestionRequestVersion;
        TemplateField field = focusedField();
        if (field == null) {
            return;
        }

        String text = field.value.trim();
        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        // The LinkedHashSet keeps first-seen order and drops duplicates, so a name that is both a
        // completion and an online player appears once, in the completion's place.
        candidates.addAll(getCommandTreeSuggestions(version, text));
        if (text.startsWith("@") || isPlayerLikeField(field.name)) {
            candidates.add("@s");
            candidates.add("@a");
            candidates.add("@p");
            candidates.add("@r");
            candidates.add("@e");
            candidates.addAll(getOnlinePlayerNames());
        }

        // An empty value keeps every candidate; otherwise a candidate must start with the value,
        // ignoring case.
        String lower = text.toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (candidate == null || candidate.isBlank()) {
                continue;
            }
            if (text.isEmpty() || candidate.toLowerCase(Locale.ROOT).startsWith(lower)) {
                templateSuggestions.add(candidate);
                // The list stops at 200 entries.
                if (templateSuggestions.size() >= 200) {
                    return;
                }
            }
        }
    }

    /**
     * Asks the connection's command tree for completions of the command as typed up to the focused
     * field; returns what is ready now and schedules later results for the client thread.
     */
    private List<String> getCommandTreeSuggestions(int version, String prefix) {
        List<String> result = new ArrayList<>();

        // Every reflective step below returns the result gathered so far, usually an empty list,
        // when something is missing or throws.
        if (templateCommand == null || templateFields.isEmpty()) {
            return result;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player.connection == null) {
            return result;
        }

        try {
            ClientPacketListener connection = minecraft.player.connection;
            Object commands = connection.getCommands();
            if (commands == null) {
                return result;
            }

            Object provider = connection.getSuggestionsProvider();
            // The text passed to the parser ends with the focused field's current value, so
            // completions are for that position.
            String prefixText = buildCommandPrefixForFocusedField();

            // Looked up by name and argument count, taking the first public match that getMethods
            // reports.
            Method parseMethod = findMethod(commands.getClass(), "parse", 2);
            if (parseMethod == null) {
                return result;
            }

            Object parsed = parseMethod.invoke(commands, prefixText, provider);
            // Chooses a public getCompletionSuggestions whose single parameter accepts the parsed
            // object's runtime class.
            Method completionMethod = findCompatibleSingleArgumentMethod(commands.getClass(), "getCompletionSuggestions", parsed.getClass());
            if (completionMethod == null) {
                return result;
            }

            Object value = completionMethod.invoke(commands, parsed);
            if (!(value instanceof CompletableFuture<?> future)) {
                return result;
            }

            // A finished future gives its suggestions at once; otherwise the current field index
            // and prefix are captured so that the later callback can check they still apply.
            Object now = future.getNow(null);
            if (now != null) {
                result.addAll(extractSuggestionTexts(now));
            } else {
                int fieldIndex = focusedTemplateField;
                // The callback is passed to the client thread because the future may complete on
                // another thread, while the suggestion state is read during rendering.
                future.thenAccept(suggestions -> runOnClientThread(minecraft,
                    () -> applyAsyncCommandSuggestions(suggestions, version, fieldIndex, prefix)));
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return result;
        }

        return result;
    }

    /**
     * Reads suggestion texts reflectively through getList and, on each item, getText; blank texts
     * are skipped, at most 200 are kept, and an error returns the texts read so far.
     */
    private List<String> extractSuggestionTexts(Object suggestions) {
        List<String> texts = new ArrayList<>();
        try {
            Method getList = suggestions.getClass().getMethod("getList");
            Object list = getList.invoke(suggestions);
            if (!(list instanceof Iterable<?> items)) {
                return texts;
            }

            for (Object item : items) {
                Method getText = item.getClass().getMethod("getText");
                Object text = getText.invoke(item);
                if (text instanceof String string && !string.isBlank()) {
                    texts.add(string);
                    if (texts.size() >= 200) {
                        return texts;
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return texts;
    }

    /**
     * Merges late completions only if no newer request, cancel or focus change happened and the
     * field still holds the text the request was made for.
     */
    private void applyAsyncCommandSuggestions(Object suggestions, int version, int fieldIndex, String text) {
        if (version != suggestionRequestVersion || templateCommand == null || fieldIndex != focusedTemplateField) {
            return;
        }
        TemplateField field = focusedField();
        if (field == null || !field.value.trim().equals(text)) {
            return;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        // Existing suggestions keep their order and the new ones are appended after them, filtered
        // by the same prefix rule as updateTemplateSuggestions.
        LinkedHashSet<String> merged = new LinkedHashSet<>(templateSuggestions);
        for (String candidate : extractSuggestionTexts(suggestions)) {
            if (text.isEmpty() || candidate.toLowerCase(Locale.ROOT).startsWith(lower)) {
                merged.add(candidate);
            }
            if (merged.size() >= 200) {
                break;
            }
        }
        templateSuggestions.clear();
        templateSuggestions.addAll(merged);
        // Keeps the selection within the merged list, at 0 when the list is empty.
        selectedSuggestion = Math.max(0, Math.min(selectedSuggestion, Math.max(0, templateSuggestions.size() - 1)));
    }

    /**
     * Queues the task through the Minecraft instance's public execute(Runnable), found by
     * reflection; if that fails the task runs at once on the calling thread.
     */
    private static void runOnClientThread(Minecraft minecraft, Runnable task) {
        try {
            Method execute = minecraft.getClass().getMethod("execute", Runnable.class);
            execute.invoke(minecraft, task);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            task.run();
        }
    }

    /**
     * Rebuilds the command text up to the focused placeholder, with earlier placeholders filled in
     * and the focused value appended; later placeholders are cut off.
     */
    private String buildCommandPrefixForFocusedField() {
        String command = templateCommand.command.trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        int index = Math.max(0, Math.min(focusedTemplateField, templateFields.size() - 1));
        TemplateField field = templateFields.get(index);
        int tokenPos = command.indexOf(field.token);
        if (tokenPos < 0) {
            return command;
        }

        // Example: for give {player} diamond {count=1} with player Alex and count focused at 6,
        // the prefix give {player} diamond  becomes give Alex diamond  and the result is give Alex
        // diamond 6.
        String prefix = command.substring(0, tokenPos);
        for (int i = 0; i < index; i++) {
            TemplateField earlier = templateFields.get(i);
            prefix = prefix.replace(earlier.token, earlier.value.trim());
        }
        return prefix + field.value.trim();
    }

    /**
     * Reads a field by name, searching the object's class and then each superclass, and making the
     * field accessible; returns null when no class declares it.
     */
    private static Object readField(Object target, String name) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> type, String name, int paramCount) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == paramCount) {
                return method;
            }
        }
        return null;
    }

    private static Method findCompatibleSingleArgumentMethod(Class<?> type, String name, Class<?> argType) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)
                && method.getParameterCount() == 1
                && method.getParameterTypes()[0].isAssignableFrom(argType)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Replaces the whole field value with the selected suggestion, then empties the list without
     * recomputing it, so no list shows until the next edit or focus change.
     */
    private void acceptSelectedSuggestion() {
        TemplateField field = focusedField();
        if (field == null || templateSuggestions.isEmpty()) {
            return;
        }
        selectedSuggestion = Math.max(0, Math.min(selectedSuggestion, templateSuggestions.size() - 1));
        field.value = templateSuggestions.get(selectedSuggestion);
        templateSuggestions.clear();
        selectedSuggestion = 0;
    }

    /**
     * Collects non-blank profile names from the connection's player list, sorted ignoring case; an
     * error while reading returns the names gathered so far.
     */
    private List<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player.connection == null) {
            return names;
        }

        try {
            for (PlayerInfo info : minecraft.player.connection.getOnlinePlayers()) {
                String name = info.getProfile().name();
                if (name != null && !name.isBlank()) {
                    names.add(name);
                }
            }
        } catch (RuntimeException ignored) {
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Places the suggestion list under the focused input, or above it when it would run into the
     * buttons, then keeps it within the popup.
     */
    private SuggestionLayout getSuggestionLayout(PopupLayout popup) {
        int visibleCount = Math.min(MAX_VISIBLE_SUGGESTIONS, templateSuggestions.size());
        // The window ends on the selected row once the selection passes the visible count; with 10
        // suggestions and selection 8, the start is min(8 - 6 + 1, 10 - 6) = 3, showing rows 3 to
        // 8.
        int startIndex = Math.max(0, Math.min(selectedSuggestion - visibleCount + 1, templateSuggestions.size() - visibleCount));
        int rowHeight = 18;
        int listHeight = visibleCount * rowHeight + 2;
        // fieldTop is the top of the focused input, using the same 24, 39 and 11 offsets as the
        // form drawing.
        int fieldTop = popup.y + 24 + focusedTemplateField * 39 + 11;
        int y = fieldTop + 22;
        // 29 px above the popup bottom is just above the buttons, which start 27 px up.
        int bottomLimit = popup.y + popup.height - 29;
        if (y + listHeight > bottomLimit) {
            y = fieldTop - listHeight - 2;
        }
        // The final clamp keeps the top at least 3 px inside the popup; a list taller than the
        // popup still extends past its bottom.
        y = Math.max(popup.y + 3, Math.min(popup.y + popup.height - listHeight - 3, y));
        return new SuggestionLayout(popup.x + 8, y, popup.width - 16, listHeight, rowHeight, startIndex, visibleCount);
    }

    /**
     * Matches by substring, ignoring case, so names such as Target player or Entity ID also get
     * selectors and player names.
     */
    private static boolean isPlayerLikeField(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("player")
            || lower.contains("target")
            || lower.contains("username")
            || lower.contains("user")
            || lower.contains("selector")
            || lower.contains("destination")
            || lower.contains("entity");
    }

    /**
     * Returns null for anything but the five basic selectors, which callers use to skip the
     * description.
     */
    private static String selectorDescription(String selector) {
        return switch (selector) {
            case "@s" -> "self";
            case "@a" -> "all players";
            case "@p" -> "nearest";
            case "@r" -> "random";
            case "@e" -> "all entities";
            default -> null;
        };
    }

    /**
     * The organizer button sits 11 px right of the wheel rim and 5 px below the rim's top.
     */
    private OrganizerButton getOrganizerButton() {
        int x = getWheelCenterX() + getWheelOuterRadius() + 11;
        int y = getWheelCenterY() - getWheelOuterRadius() + 5;
        return new OrganizerButton(x, y, 22, 22);
    }

    /**
     * Sizes the panel for up to four rows of extra categories and puts it right of the organizer
     * button, or left of the wheel when it would not fit, then clamps it to the visible logical
     * area.
     */
    private OrganizerLayout getOrganizerLayout() {
        int width = 134;
        int extra = Math.max(0, CommandPouchConfig.get().categories.size() - PAGE_SIZE);
        // At least one row is reserved so the empty message has room; 8 extra categories give 3
        // rows and a height of 28 + 3 * 38 + 2 * 4 = 150.
        int rows = Math.max(1, (extra + ORGANIZER_COLUMNS - 1) / ORGANIZER_COLUMNS);
        int visibleRows = Math.min(ORGANIZER_MAX_VISIBLE_ROWS, rows);
        int height = 28 + visibleRows * ORGANIZER_CELL + Math.max(0, visibleRows - 1) * ORGANIZER_GAP;

        OrganizerButton button = getOrganizerButton();
        int rightX = button.x + button.width + 8;
        // The panel fits on the right only if it and an 8-px margin end within the visible logical
        // right edge.
        boolean fitsRight = rightX + width + 8 <= getLogicalRight();
        int x = fitsRight ? rightX : getWheelCenterX() - getWheelOuterRadius() - width - 42;
        int y = getWheelCenterY() - height / 2;
        x = Math.max(getLogicalLeft() + 8, Math.min(getLogicalRight() - width - 8, x));
        y = Math.max(getLogicalTop() + 8, Math.min(getLogicalBottom() - height - 8, y));
        return new OrganizerLayout(x, y, width, height);
    }

    private List<Integer> getOrganizerCategories() {
        List<Integer> list = new ArrayList<>();
        for (int i = PAGE_SIZE; i < CommandPouchConfig.get().categories.size(); i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Maps a point to the category index in the organizer grid, or -1 when the organizer is closed
     * or the point is outside the grid band, in a gap, or past the last cell.
     */
    private int getOrganizerCategoryAt(double mouseX, double mouseY) {
        if (!organizerOpen) {
            return -1;
        }

        OrganizerLayout layout = getOrganizerLayout();
        int top = layout.y + 22;
        int bottom = layout.y + layout.height - 6;
        if (!isInside(mouseX, mouseY, layout.x + 5, top, layout.width - 10, Math.max(0, bottom - top))) {
            return -1;
        }

        // Adds the scroll to get a position in the unscrolled grid; the remainder within the 42-px
        // step tells whether the point is on a 38-px cell or in the 4-px gap.
        int contentY = (int) (mouseY - top + organizerScroll);
        int row = contentY / ORGANIZER_CELL_STEP;
        int rowOffset = contentY % ORGANIZER_CELL_STEP;
        int contentX = (int) (mouseX - (layout.x + 6));
        if (contentX < 0) {
            return -1;
        }
        int col = contentX / ORGANIZER_CELL_STEP;
        int colOffset = contentX % ORGANIZER_CELL_STEP;
        if (col < 0 || col >= ORGANIZER_COLUMNS || colOffset >= ORGANIZER_CELL || rowOffset >= ORGANIZER_CELL) {
            return -1;
        }

        int listIndex = row * ORGANIZER_COLUMNS + col;
        List<Integer> categories = getOrganizerCategories();
        return listIndex >= 0 && listIndex < categories.size() ? categories.get(listIndex) : -1;
    }

    /**
     * Scroll range is the full grid height minus the height of at most four rows; 14 extra
     * categories make 5 rows, so 206 - 164 = 42 px, one row.
     */
    private double getMaxOrganizerScroll() {
        int extra = Math.max(0, CommandPouchConfig.get().categories.size() - PAGE_SIZE);
        int rows = (extra + ORGANIZER_COLUMNS - 1) / ORGANIZER_COLUMNS;
        int visibleRows = Math.min(ORGANIZER_MAX_VISIBLE_ROWS, Math.max(1, rows));
        int contentHeight = rows * ORGANIZER_CELL_STEP - (rows > 0 ? ORGANIZER_GAP : 0);
        int viewHeight = visibleRows * ORGANIZER_CELL_STEP - ORGANIZER_GAP;
        return Math.max(0, contentHeight - viewHeight);
    }

    /**
     * Returns the ring slot under the point on whatever page is shown, whether or not it holds a
     * category, or -1 off the ring.
     */
    private int getHoveredWheelSlot(double mouseX, double mouseY) {
        int centerX = getWheelCenterX();
        int centerY = getWheelCenterY();
        double dx = mouseX - centerX;
        double dy = mouseY - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance < getWheelInnerRadius() || distance > getWheelOuterRadius()) {
            return -1;
        }

        double angle = normalizedAngle(dx, dy);
        return Math.min(PAGE_SIZE - 1, (int) (angle / ((Math.PI * 2.0D) / PAGE_SIZE)));
    }

    private boolean isPopupOpen() {
        return favoritesSelected || selectedCategory >= 0;
    }

    /**
     * Returns the open category's commands, or for favorites one command per favorite in the order
     * CommandPouchFavorites.all gives, matched against trimmed command text across all categories.
     */
    private List<CommandPouchConfig.CommandButton> getDisplayedCommands() {
        List<CommandPouchConfig.CommandButton> result = new ArrayList<>();
        List<CommandPouchConfig.Category> categories = CommandPouchConfig.get().categories;

        if (!favoritesSelected) {
            if (selectedCategory >= 0 && selectedCategory < categories.size()) {
                result.addAll(categories.get(selectedCategory).commands);
            }
            return result;
        }

        Set<String> seen = new HashSet<>();
        for (String favorite : CommandPouchFavorites.all()) {
            for (CommandPouchConfig.Category category : categories) {
                for (CommandPouchConfig.CommandButton command : category.commands) {
                    // The seen set means a favorite shared by several buttons appears once, taken
                    // from the first category that holds it.
                    if (favorite.equals(command.command.trim()) && seen.add(favorite)) {
                        result.add(command);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hit tests command cards with the same positions as drawCommandPopup, but only cards lying
     * wholly inside the list band can be clicked.
     */
    private CommandPouchConfig.CommandButton getCommandAt(double mouseX, double mouseY) {
        if (!isPopupOpen() || templateCommand != null) {
            return null;
        }

        PopupLayout popup = getPopupLayout();
        int top = popup.y + 6;
        int bottom = popup.y + popup.height - 6;
        int width = popup.width - 12;
        List<CommandPouchConfig.CommandButton> commands = getDisplayedCommands();
        for (int i = 0; i < commands.size(); i++) {
            int x = popup.x + 6;
            int y = (int) (top + i * (CARD_HEIGHT + CARD_GAP) - commandScroll);
            if (y < top || y + CARD_HEIGHT > bottom) {
                continue;
            }
            if (isInside(mouseX, mouseY, x, y, width, CARD_HEIGHT)) {
                return commands.get(i);
            }
        }
        return null;
    }

    /**
     * The scroll range is zero while the form is open; 10 commands give 10 * 26 - 4 - (7 * 26 - 4)
     * = 78 px.
     */
    private double getMaxCommandScroll() {
        if (!isPopupOpen() || templateCommand != null) {
            return 0;
        }

        int count = getDisplayedCommands().size();
        int visible = Math.min(MAX_VISIBLE_COMMANDS, Math.max(1, count));
        int contentHeight = count * (CARD_HEIGHT + CARD_GAP) - CARD_GAP;
        int viewHeight = visible * (CARD_HEIGHT + CARD_GAP) - CARD_GAP;
        return Math.max(0, contentHeight - viewHeight);
    }

    /**
     * Sizes the popup for the form or the command list, anchors it at the selected slot's icon or,
     * for favorites, at the wheel center, and places it beside the wheel on the anchor's side.
     */
    private PopupLayout getPopupLayout() {
        int width;
        int height;
        if (templateCommand != null) {
            width = 216;
            // Form height is the 24-px header, 39 px per field and 34 px for the buttons; two
            // fields give 136.
            height = 24 + templateFields.size() * 39 + 34;
        } else {
            int count = getDisplayedCommands().size();
            int visibleRows = Math.min(MAX_VISIBLE_COMMANDS, Math.max(1, count));
            width = 154;
            // At least 38 px tall so the empty message fits; 10 commands cap at 7 rows, giving 12
            // + 7 * 26 - 4 = 190.
            height = Math.max(38, 12 + visibleRows * (CARD_HEIGHT + CARD_GAP) - CARD_GAP);
        }

        int anchorX = getWheelCenterX();
        int anchorY = getWheelCenterY();
        // The selected category only gives an anchor while it is on the current page.
        if (!favoritesSelected && selectedCategory >= 0) {
            int slot = selectedCategory - categoryPage * PAGE_SIZE;
            if (slot >= 0 && slot < PAGE_SIZE) {
                int[] point = getSlotPoint(slot, (getWheelInnerRadius() + getWheelOuterRadius()) / 2);
                anchorX = point[0];
                anchorY = point[1];
            }
        }

        // Slots 0 to 2 have icons right of center and slots 3 to 5 left of it, so the popup opens
        // on the anchor's side; the wheel center, used for favorites, counts as right.
        boolean onRight = anchorX >= getWheelCenterX() - 18;
        int x = onRight ? getWheelCenterX() + getWheelOuterRadius() + 13 : getWheelCenterX() - getWheelOuterRadius() - width - 13;
        // The popup starts 14 px above the anchor, then both coordinates are clamped 8 px inside
        // the visible logical area.
        int y = anchorY - 14;
        y = Math.max(getLogicalTop() + 8, Math.min(getLogicalBottom() - height - 8, y));
        x = Math.max(getLogicalLeft() + 8, Math.min(getLogicalRight() - width - 8, x));
        return new PopupLayout(x, y, width, height, anchorY, onRight);
    }

    /**
     * Maps a point on the ring to the index of the category in that slot on the current page, or
     * -1 off the ring or on an empty slot.
     */
    private int getHoveredCategoryIndex(double mouseX, double mouseY) {
        int centerX = getWheelCenterX();
        int centerY = getWheelCenterY();
        double dx = mouseX - centerX;
        double dy = mouseY - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance < getWheelInnerRadius() || distance > getWheelOuterRadius()) {
            return -1;
        }

        int firstIndex = categoryPage * PAGE_SIZE;
        int categoryCount = CommandPouchConfig.get().categories.size();
        int visibleSlots = Math.max(0, Math.min(PAGE_SIZE, categoryCount - firstIndex));
        if (visibleSlots == 0) {
            return -1;
        }

        double angle = normalizedAngle(dx, dy);
        int slot = Math.min(PAGE_SIZE - 1, (int) (angle / ((Math.PI * 2.0D) / PAGE_SIZE)));
        return slot < visibleSlots ? firstIndex + slot : -1;
    }

    /**
     * Returns the point at the given radius in the middle of a slot's arc; slot 0 sits at 30
     * degrees clockwise from the top.
     */
    private int[] getSlotPoint(int slot, int radius) {
        double slice = (Math.PI * 2.0D) / PAGE_SIZE;
        double angle = slot * slice + slice / 2.0D - Math.PI / 2.0D;
        int x = getWheelCenterX() + (int) Math.round(Math.cos(angle) * radius);
        int y = getWheelCenterY() + (int) Math.round(Math.sin(angle) * radius);
        return new int[] {x, y};
    }

    /**
     * Returns an angle in [0, 2 pi) measured clockwise on screen from straight up; a point to the
     * right of the center gives a quarter turn.
     */
    private static double normalizedAngle(double dx, double dy) {
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0D;
        while (angle < 0.0D) {
            angle += Math.PI * 2.0D;
        }
        while (angle >= Math.PI * 2.0D) {
            angle -= Math.PI * 2.0D;
        }
        return angle;
    }

    /**
     * Counts distinct trimmed commands present in the config that are marked as favorites.
     */
    private int getFavoriteCount() {
        int count = 0;
        Set<String> seen = new HashSet<>();
        for (CommandPouchConfig.Category category : CommandPouchConfig.get().categories) {
            for (CommandPouchConfig.CommandButton command : category.commands) {
                String trimmed = command.command.trim();
                if (CommandPouchFavorites.isFavorite(trimmed) && seen.add(trimmed)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Rounds up and never returns less than one page, even with no categories.
     */
    private int getPageCount() {
        return Math.max(1, (CommandPouchConfig.get().categories.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static boolean hasTemplate(String command) {
        return command != null && PLACEHOLDER_PATTERN.matcher(command).find();
    }

    /**
     * Turns underscores and hyphens into spaces and capitalises the first letter, so player_name
     * becomes Player name.
     */
    private static String friendlyName(String name) {
        String cleaned = name.replace('_', ' ').replace('-', ' ').trim();
        if (cleaned.isEmpty()) {
            return "Value";
        }
        return Character.toUpperCase(cleaned.charAt(0)) + cleaned.substring(1);
    }

    /**
     * Draws the icon the icon registry gives for the category; for auto it picks a built-in
     * texture by keywords in the name, checked in a fixed order, and otherwise draws the name's
     * initials.
     */
    private void drawCategoryIcon(GuiGraphicsExtractor graphics, String name, int x, int y, boolean highlighted) {
        String icon = CommandPouchCategoryIcons.getIcon(name);

        if (!"auto".equals(icon)) {
            CommandPouchIconRenderer.draw(graphics, icon, x, y);
            return;
        }

        // Earlier keyword groups win, so a name holding both time and tool gets the hourglass.
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.contains("time") || lower.contains("weather")) {
            drawHourglassIcon(graphics, x, y);
        } else if (lower.contains("rule") || lower.contains("power") || lower.contains("utility")) {
            drawLightningIcon(graphics, x, y);
        } else if (lower.contains("creative") || lower.contains("tool") || lower.contains("combat")) {
            drawSwordIcon(graphics, x, y);
        } else if (lower.contains("companion") || lower.contains("pet") || lower.contains("friend")) {
            drawHeartIcon(graphics, x, y, 0);
        } else if (lower.contains("teleport") || lower.contains("travel") || lower.contains("world")) {
            drawDiamondIcon(graphics, x, y);
        } else if (lower.contains("custom") || lower.contains("inventory") || lower.contains("item")) {
            drawChestIcon(graphics, x, y);
        } else {
            String initials = categoryInitials(name);
            int color = highlighted ? 0xFFFFE0A0 : 0xFFFFFFFF;
            graphics.centeredText(font, Component.literal(initials), x, y - 4, color);
        }
    }

    private void drawHourglassIcon(GuiGraphicsExtractor graphics, int x, int y) {
        CommandPouchTextureIcons.draw(graphics, "hourglass", x, y);
    }

    private void drawChestIcon(GuiGraphicsExtractor graphics, int x, int y) {
        CommandPouchTextureIcons.draw(graphics, "chest", x, y);
    }

    private void drawDiamondIcon(GuiGraphicsExtractor graphics, int x, int y) {
        CommandPouchTextureIcons.draw(graphics, "diamond", x, y);
    }

    private void drawSwordIcon(GuiGraphicsExtractor graphics, int x, int y) {
        CommandPouchTextureIcons.draw(graphics, "sword", x, y);
    }

    private void drawLightningIcon(GuiGraphicsExtractor graphics, int x, int y) {
        CommandPouchTextureIcons.draw(graphics, "lightning", x, y);
    }

    private void drawHeartIcon(GuiGraphicsExtractor graphics, int x, int y, int variant) {
        CommandPouchTextureIcons.draw(graphics, "heart", x, y, 32 * (1 + Math.max(0, variant)));
    }

    /**
     * Uses the first letters of the first two words, treating slashes and hyphens as spaces, or
     * else the first two letters of the single word; Mob Spawning gives MS and fun gives FU.
     */
    private static String categoryInitials(String name) {
        if (name == null || name.isBlank()) {
            return "?";
        }

        String cleaned = name.replace('/', ' ').replace('-', ' ').trim();
        String[] parts = cleaned.split("\\s+");
        if (parts.length >= 2) {
            return "" + Character.toUpperCase(parts[0].charAt(0)) + Character.toUpperCase(parts[1].charAt(0));
        }

        String first = parts[0];
        return first.length() <= 2 ? first.toUpperCase() : first.substring(0, 2).toUpperCase();
    }

    /**
     * Shortens text using an estimate of 6 px per character; width 126 allows 21 characters, so a
     * longer text keeps 18 and gains an ellipsis, and at least 4 characters are always allowed.
     */
    private static String trimToWidth(String text, int width) {
        if (text == null) {
            return "";
        }

        int maxChars = Math.max(4, width / 6);
        if (text.length() <= maxChars) {
            return text;
        }
        return text.substring(0, Math.max(1, maxChars - 3)) + "...";
    }

    /**
     * Fills a disc one row at a time, each row as wide as the circle at that height.
     */
    private void drawCircle(GuiGraphicsExtractor graphics, int centerX, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            int halfWidth = (int) Math.floor(Math.sqrt((double) radius * radius - (double) dy * dy));
            graphics.fill(centerX - halfWidth, centerY + dy, centerX + halfWidth + 1, centerY + dy + 1, color);
        }
    }

    /**
     * Paints a ring 2 px thick by testing squared distances, one fill per pixel.
     */
    private void drawCircleOutline(GuiGraphicsExtractor graphics, int centerX, int centerY, int outerRadius, int color) {
        int innerRadius = Math.max(0, outerRadius - 2);
        int outerSq = outerRadius * outerRadius;
        int innerSq = innerRadius * innerRadius;

        for (int dy = -outerRadius; dy <= outerRadius; dy++) {
            for (int dx = -outerRadius; dx <= outerRadius; dx++) {
                int distSq = dx * dx + dy * dy;
                if (distSq <= outerSq && distSq >= innerSq) {
                    graphics.fill(centerX + dx, centerY + dy, centerX + dx + 1, centerY + dy + 1, color);
                }
            }
        }
    }

    /**
     * Draws a 2-px scrollbar whose thumb shrinks as the scroll range grows; nothing is drawn when
     * nothing scrolls.
     */
    private void drawScrollbar(GuiGraphicsExtractor graphics, int x, int top, int bottom, double maxScroll, double scroll) {
        if (maxScroll <= 0) {
            return;
        }

        int viewHeight = bottom - top;
        // Example: view 178 and range 78 give a thumb of 178 * 178 / 256 = 123 px over a 55-px
        // track; at scroll 39 the thumb starts 27 px down.
        int thumbHeight = Math.max(10, viewHeight * viewHeight / (viewHeight + (int) maxScroll));
        int trackHeight = viewHeight - thumbHeight;
        int thumbY = top + (int) (trackHeight * (scroll / maxScroll));
        graphics.fill(x, top, x + 2, bottom, 0xFF111318);
        graphics.fill(x, thumbY, x + 2, thumbY + thumbHeight, 0xFF777D86);
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean isInside(double pointX, double pointY, int left, int top, int width, int height) {
        return pointX >= left && pointX < left + width && pointY >= top && pointY < top + height;
    }

    /**
     * Inclusive test: points exactly on the radius count as inside.
     */
    private static boolean isInCircle(double pointX, double pointY, int centerX, int centerY, int radius) {
        double dx = pointX - centerX;
        double dy = pointY - centerY;
        return dx * dx + dy * dy <= (double) radius * radius;
    }

    private static double clampScroll(double value, double max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * The config stores the scale as a percentage, so 125 means 1.25.
     */
    private float getMenuScale() {
        return CommandPouchConfig.get().ui.menuScale / 100.0F;
    }

    /**
     * Inverts the render scaling about the screen center, turning a screen x into a logical x.
     */
    private double toLogicalX(double value) {
        double center = width / 2.0D;
        return center + (value - center) / getMenuScale();
    }

    private double toLogicalY(double value) {
        double center = height / 2.0D;
        return center + (value - center) / getMenuScale();
    }

    /**
     * Screen edges mapped into logical space; at scale 1.25 on a 400-wide screen the left is 40
     * and the right 360, and popups and panels are clamped within them.
     */
    private int getLogicalLeft() {
        return (int) Math.floor(toLogicalX(0));
    }

    private int getLogicalRight() {
        return (int) Math.ceil(toLogicalX(width));
    }

    private int getLogicalTop() {
        return (int) Math.floor(toLogicalY(0));
    }

    private int getLogicalBottom() {
        return (int) Math.ceil(toLogicalY(height));
    }

    private int getWheelCenterX() {
        return width / 2;
    }

    /**
     * Centers the wheel plus the control row vertically, reserving 42 px below the wheel, or 54
     * when page dots show, and keeps the wheel at least 22 px below the screen top; on a 240-high
     * screen with radius 74 and one page it is 99.
     */
    private int getWheelCenterY() {
        int extra = getPageCount() > 1 ? 54 : 42;
        int totalHeight = getWheelOuterRadius() * 2 + extra;
        return Math.max(getWheelOuterRadius() + 22, (height - totalHeight) / 2 + getWheelOuterRadius());
    }

    /**
     * Takes the smaller of two size-based radii, kept between 56 and 88; a 427 by 240 screen gives
     * min(74, 79) = 74.
     */
    private int getWheelOuterRadius() {
        int radiusByHeight = Math.max(56, (height - 92) / 2);
        int radiusByWidth = Math.max(56, (width - 190) / 3);
        return Math.max(56, Math.min(88, Math.min(radiusByHeight, radiusByWidth)));
    }

    /**
     * The hole is 48 percent of the outer radius but at least 31; radius 74 gives 35.
     */
    private int getWheelInnerRadius() {
        return Math.max(31, getWheelOuterRadius() * 48 / 100);
    }

    /**
     * The hub's radius, both drawn and hit-tested, sits 5 px inside the hole and is at least 24
     * px.
     */
    private int getCenterRadius() {
        return Math.max(24, getWheelInnerRadius() - 5);
    }

    /**
     * The control row begins 15 px below the wheel's rim.
     */
    private int getControlY() {
        return getWheelCenterY() + getWheelOuterRadius() + 15;
    }

    /**
     * A non-pausing screen, so opening the menu does not pause the game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Popup rectangle plus the anchor's y, which the pointer aims at, and whether the popup lies
     * right of the wheel.
     */
    private static final class PopupLayout {
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final int anchorY;
        private final boolean onRight;

        private PopupLayout(int x, int y, int width, int height, int anchorY, boolean onRight) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.anchorY = anchorY;
            this.onRight = onRight;
        }
    }

    /**
     * Organizer panel rectangle in logical coordinates.
     */
    private static final class OrganizerLayout {
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private OrganizerLayout(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Organizer button rectangle in logical coordinates.
     */
    private static final class OrganizerButton {
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private OrganizerButton(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Suggestion list rectangle plus the row height and the window of list entries it shows.
     */
    private static final class SuggestionLayout {
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final int rowHeight;
        private final int startIndex;
        private final int visibleCount;

        private SuggestionLayout(int x, int y, int width, int height, int rowHeight, int startIndex, int visibleCount) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.rowHeight = rowHeight;
            this.startIndex = startIndex;
            this.visibleCount = visibleCount;
        }
    }

    /**
     * One form input: the exact placeholder text to replace, its display name, and the user's
     * editable value, which starts as the placeholder's default.
     */
    private static final class TemplateField {
        private final String token;
        private final String name;
        private String value;

        private TemplateField(String token, String name, String value) {
            this.token = token;
            this.name = name;
            this.value = value;
        }
    }
}
