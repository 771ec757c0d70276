/*
 * Adds a right-click icon picker to the command pouch radial screen. Right-clicking a category
 * slot opens a scrollable grid panel beside the wheel, and left-clicking a cell stores that icon
 * for the category. Shared state is the picked category index (-1 when closed) and the first
 * visible grid row. The init and page-change hooks reset that state, and the render, click, key
 * and scroll hooks check it before anything else. The panel layout is recomputed from the screen
 * geometry on every draw and input event, so hit tests use the same rectangle that was drawn.
 */
package com.caldedex.commandpouch.mixin;

import com.caldedex.commandpouch.CommandPouchCategoryIcons;
import com.caldedex.commandpouch.CommandPouchConfig;
import com.caldedex.commandpouch.CommandPouchIconRenderer;
import com.caldedex.commandpouch.CommandPouchScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extending Screen gives the mixin access to the inherited width, height and font used when
 * drawing.
 */
@Mixin(CommandPouchScreen.class)
abstract class CommandPouchRadialIconPickerMixin extends Screen {
   /**
    * Categories per wheel page, used to turn a global category index into a page and a slot.
    */
   @Unique
   private static final int COMMANDPOUCH_PAGE_SIZE = 6;
   @Unique
   private static final int COMMANDPOUCH_ICON_COLUMNS = 4;
   /**
    * Grid pitch in logical pixels; each cell draws a 27 by 27 body, leaving a 3 pixel gap.
    */
   @Unique
   private static final int COMMANDPOUCH_ICON_CELL = 30;
   /**
    * Caps the panel height; any rows beyond this are reached by scrolling.
    */
   @Unique
   private static final int COMMANDPOUCH_MAX_VISIBLE_ICON_ROWS = 3;
   @Unique
   private static final int COMMANDPOUCH_PICKER_HEADER_HEIGHT = 22;
   @Unique
   private static final int COMMANDPOUCH_PICKER_FOOTER_HEIGHT = 22;
   @Unique
   private static final int COMMANDPOUCH_PICKER_MARGIN = 8;
   @Shadow
   private int categoryPage;
   @Shadow
   private boolean organizerOpen;
   @Shadow
   private CommandPouchConfig.CommandButton templateCommand;
   /**
    * Global index into the config's category list, not a slot on the page; -1 means the picker is
    * closed.
    */
   @Unique
   private int commandpouch$iconPickerCategory = -1;
   /**
    * First grid row shown; it is clamped to the range 0 to totalRows minus visibleRows when
    * scrolling and when drawing.
    */
   @Unique
   private int commandpouch$iconPickerScrollRow;

   protected CommandPouchRadialIconPickerMixin(Component title) {
      super(title);
   }

   /**
    * Shadow stubs bind to the target screen's private methods, so these bodies never run.
    */
   @Shadow
   private double toLogicalX(double screenX) {
      throw new AssertionError();
   }

   @Shadow
   private double toLogicalY(double screenY) {
      throw new AssertionError();
   }

   @Shadow
   private int getHoveredCategoryIndex(double mouseX, double mouseY) {
      throw new AssertionError();
   }

   @Shadow
   private int[] getSlotPoint(int local, int radius) {
      throw new AssertionError();
   }

   @Shadow
   private int getLogicalLeft() {
      throw new AssertionError();
   }

   @Shadow
   private int getLogicalRight() {
      throw new AssertionError();
   }

   @Shadow
   private int getLogicalTop() {
      throw new AssertionError();
   }

   @Shadow
   private int getLogicalBottom() {
      throw new AssertionError();
   }

   @Shadow
   private int getWheelCenterX() {
      throw new AssertionError();
   }

   @Shadow
   private int getWheelCenterY() {
      throw new AssertionError();
   }

   @Shadow
   private int getWheelOuterRadius() {
      throw new AssertionError();
   }

   @Shadow
   private int getWheelInnerRadius() {
      throw new AssertionError();
   }

   @Shadow
   private float getMenuScale() {
      throw new AssertionError();
   }

   @Shadow
   private void closePopup() {
      throw new AssertionError();
   }

   @Inject(
      method = "init",
      at = @At("TAIL")
   )
   private void commandpouch$resetRadialIconPicker(CallbackInfo callback) {
      // Closes the picker when the screen is initialised again, so a rebuilt screen starts with it
      // closed.
      this.commandpouch$closeIconPicker();
   }

   @Inject(
      method = "extractRenderState",
      at = @At("TAIL")
   )
   private void commandpouch$drawRadialIconPicker(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo callback) {
      if (this.commandpouch$isIconPickerOpen()) {
         // The panel is laid out in logical coordinates, so the mouse is converted before hover
         // tests.
         int logicalMouseX = (int)Math.round(this.toLogicalX(mouseX));
         int logicalMouseY = (int)Math.round(this.toLogicalY(mouseY));
         float scale = this.getMenuScale();
         // Scales about the screen centre: move to the pivot, scale, then move back, so logical
         // positions map to scaled screen positions.
         float pivotX = this.width / 2.0F;
         float pivotY = this.height / 2.0F;
         Matrix3x2fStack matrices = context.pose();
         matrices.pushMatrix();
         matrices.translate(pivotX, pivotY);
         matrices.scale(scale, scale);
         matrices.translate(-pivotX, -pivotY);

         // Popping in finally keeps the pose stack balanced even if drawing throws.
         try {
            this.commandpouch$drawIconPicker(context, logicalMouseX, logicalMouseY);
         } finally {
            matrices.popMatrix();
         }

      }
   }

   @Inject(
      method = "mouseClicked",
      at = @At("HEAD"),
      cancellable = true
   )
   private void commandpouch$handleRadialIconPickerMouseButtonEvent(MouseButtonEvent click, boolean doubled, CallbackInfoReturnable<Boolean> callback) {
      // The conversion comes before both branches because the panel layout and the
      // hovered-category lookup both work in logical coordinates.
      double mouseX = this.toLogicalX(click.x());
      double mouseY = this.toLogicalY(click.y());
      int button = click.button();
      if (this.commandpouch$isIconPickerOpen()) {
         int[] layout = this.commandpouch$getIconPickerLayout();
         // Any button pressed inside the panel is consumed, but only a left click on a real icon
         // cell assigns it.
         if (this.commandpouch$isInside(mouseX, mouseY, layout[0], layout[1], layout[2], layout[3])) {
            if (button == 0) {
               int icon = this.commandpouch$getIconAt(mouseX, mouseY, layout);
               if (icon >= 0) {
                  this.commandpouch$assignIcon(icon);
               }
            }

            callback.setReturnValue(true);
            return;
         }
      }

      // Right-clicking a category toggles the picker, but only while the organizer is closed and
      // no template command is in progress.
      int category = this.getHoveredCategoryIndex(mouseX, mouseY);
      if (button == 1 && category >= 0 && !this.organizerOpen && this.templateCommand == null) {
         // Clicking the same category again closes the picker; a different category first closes
         // any other popup and starts its grid at the top.
         if (this.commandpouch$iconPickerCategory == category) {
            this.commandpouch$closeIconPicker();
         } else {
            this.closePopup();
            this.commandpouch$iconPickerCategory = category;
            this.commandpouch$iconPickerScrollRow = 0;
         }

         callback.setReturnValue(true);
      } else {
         // Every other click closes the picker without cancelling, so the screen's own click
         // handling still runs.
         if (this.commandpouch$isIconPickerOpen()) {
            this.commandpouch$closeIconPicker();
         }

      }
   }

   @Inject(
      method = "keyPressed",
      at = @At("HEAD"),
      cancellable = true
   )
   private void commandpouch$closeRadialIconPickerWithEscape(KeyEvent input, CallbackInfoReturnable<Boolean> callback) {
      // Other keys, and Escape while the picker is closed, pass through.
      if (this.commandpouch$isIconPickerOpen() && input.key() == GLFW.GLFW_KEY_ESCAPE) {
         // Consuming Escape here keeps the screen's own key handling from running for it, so
         // Escape only closes the picker.
         this.commandpouch$closeIconPicker();
         callback.setReturnValue(true);
      }
   }

   @Inject(
      method = "mouseScrolled",
      at = @At("HEAD"),
      cancellable = true
   )
   private void commandpouch$scrollRadialIconPicker(double mouseX, double mouseY, double horizontalAmount, double verticalAmount, CallbackInfoReturnable<Boolean> callback) {
      if (this.commandpouch$isIconPickerOpen()) {
         mouseX = this.toLogicalX(mouseX);
         mouseY = this.toLogicalY(mouseY);
         int[] layout = this.commandpouch$getIconPickerLayout();
         if (this.commandpouch$isInside(mouseX, mouseY, layout[0], layout[1], layout[2], layout[3])) {
            // Each scroll event moves exactly one row, whatever its size; a negative amount (wheel
            // down) moves toward later rows.
            if (verticalAmount != 0.0) {
               int totalRows = this.commandpouch$getTotalIconRows();
               // With 10 icons there are 3 rows, so with 3 visible rows the maximum is 0 and
               // scrolling does nothing.
               int maximum = Math.max(0, totalRows - layout[4]);
               int direction = verticalAmount < 0.0 ? 1 : -1;
               this.commandpouch$iconPickerScrollRow = Math.max(0, Math.min(maximum, this.commandpouch$iconPickerScrollRow + direction));
            }

            // Scrolls over the panel are consumed even at the limits; scrolls elsewhere pass
            // through to the wheel.
            callback.setReturnValue(true);
         }
      }
   }

   @Inject(
      method = "changeCategoryPage",
      at = @At("TAIL")
   )
   private void commandpouch$closeIconPickerAfterPageChange(int direction, CallbackInfo callback) {
      // Changing page takes the picked category off the wheel, so the picker closes.
      this.commandpouch$closeIconPicker();
   }

   @Unique
   private void commandpouch$drawIconPicker(GuiGraphicsExtractor context, int mouseX, int mouseY) {
      int[] layout = this.commandpouch$getIconPickerLayout();
      int x = layout[0];
      int y = layout[1];
      int width = layout[2];
      int height = layout[3];
      int visibleRows = layout[4];
      int totalRows = this.commandpouch$getTotalIconRows();
      int maximumScrollRow = Math.max(0, totalRows - visibleRows);
      // visibleRows depends on the current logical height, so the scroll row is clamped again in
      // case the maximum has shrunk since the last scroll.
      this.commandpouch$iconPickerScrollRow = Math.max(0, Math.min(maximumScrollRow, this.commandpouch$iconPickerScrollRow));
      // Three nested fills draw a 2 pixel dark frame, a 1 pixel border and a translucent body.
      context.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xFF090A0C);
      context.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF4C5058);
      context.fill(x, y, x + width, y + height, 0xF21A1C20);
      context.centeredText(this.font, Component.literal("Category Icon"), x + width / 2, y + 7, 0xFFF4F4F4);
      String selectedIcon = this.commandpouch$getSelectedIcon();
      String hoveredName = null;
      List<String> icons = CommandPouchIconRenderer.ICON_IDS;

      for(int visibleRow = 0; visibleRow < visibleRows; ++visibleRow) {
         int iconRow = this.commandpouch$iconPickerScrollRow + visibleRow;

         for(int column = 0; column < COMMANDPOUCH_ICON_COLUMNS; ++column) {
            int index = iconRow * COMMANDPOUCH_ICON_COLUMNS + column;
            // This break only ends the current row, but every later row starts past the end too,
            // so nothing more is drawn.
            if (index >= icons.size()) {
               break;
            }

            // A 6 pixel inset plus 4 columns of 30 reaches x+126, which stays clear of the
            // scrollbar at x+128 in the 132-wide panel.
            int cellX = x + 6 + column * COMMANDPOUCH_ICON_CELL;
            int cellY = y + COMMANDPOUCH_PICKER_HEADER_HEIGHT + visibleRow * COMMANDPOUCH_ICON_CELL;
            String iconId = icons.get(index);
            boolean selected = iconId.equals(selectedIcon);
            // The hover area matches the 27 pixel body drawn below, so the 3 pixel gaps are not
            // hoverable.
            boolean hovered = this.commandpouch$isInside(mouseX, mouseY, cellX, cellY, 27, 27);
            int border = selected ? 0xFF9FBC68 : (hovered ? 0xFFB58C42 : 0xFF3C4047);
            int fill = selected ? 0xE33B4F2E : (hovered ? 0xE33A3327 : 0xE324272D);
            context.fill(cellX - 1, cellY - 1, cellX + COMMANDPOUCH_ICON_CELL - 2, cellY + COMMANDPOUCH_ICON_CELL - 2, border);
            context.fill(cellX, cellY, cellX + COMMANDPOUCH_ICON_CELL - 3, cellY + COMMANDPOUCH_ICON_CELL - 3, fill);
            // Adding 13 centres the icon in the 27 pixel body.
            this.commandpouch$drawIconChoice(context, iconId, cellX + 13, cellY + 13);
            if (hovered) {
               hoveredName = CommandPouchIconRenderer.displayName(iconId);
            }
         }
      }

      // The footer names the hovered icon, and otherwise the category's current icon.
      String footer = hoveredName == null ? CommandPouchIconRenderer.displayName(selectedIcon) : hoveredName;
      context.centeredText(this.font, Component.literal(footer), x + width / 2, y + height - 13, 0xFFD6D8DC);
      if (maximumScrollRow > 0) {
         int top = y + COMMANDPOUCH_PICKER_HEADER_HEIGHT;
         int bottom = top + visibleRows * COMMANDPOUCH_ICON_CELL - 3;
         this.commandpouch$drawScrollBar(context, x + width - 4, top, bottom, totalRows, visibleRows, this.commandpouch$iconPickerScrollRow);
      }

   }

   @Unique
   private void commandpouch$drawIconChoice(GuiGraphicsExtractor context, String iconId, int centerX, int centerY) {
      // The "auto" choice is shown as a letter instead of going through the icon renderer.
      if ("auto".equals(iconId)) {
         context.centeredText(this.font, Component.literal("A"), centerX, centerY - 4, 0xFFFFE0A0);
      } else {
         CommandPouchIconRenderer.draw(context, iconId, centerX, centerY);
      }

   }

   @Unique
   private void commandpouch$drawScrollBar(GuiGraphicsExtractor context, int x, int top, int bottom, int totalRows, int visibleRows, int scrollRow) {
      int height = bottom - top;
      // The thumb is sized by the visible share of rows, with a minimum of 10 pixels and a maximum
      // of the track height. For example, 3 of 6 rows gives a track of 87, a thumb of 43 and a
      // travel of 44; at scroll row 1 of a maximum of 3, the thumb sits 14 pixels down.
      int thumbHeight = Math.max(10, height * visibleRows / Math.max(1, totalRows));
      thumbHeight = Math.min(height, thumbHeight);
      int travel = height - thumbHeight;
      int maximumScrollRow = Math.max(0, totalRows - visibleRows);
      int thumbY = top + (maximumScrollRow == 0 ? 0 : travel * scrollRow / maximumScrollRow);
      context.fill(x, top, x + 2, bottom, 0xFF111318);
      context.fill(x, thumbY, x + 2, thumbY + thumbHeight, 0xFF777D86);
   }

   // Returns {x, y, width, height, visibleRows} of the picker panel beside the wheel.
   @Unique
   private int[] commandpouch$getIconPickerLayout() {
      // Flooring at 1 keeps at least one row even when there are no icons.
      int totalRows = Math.max(1, this.commandpouch$getTotalIconRows());
      int logicalTop = this.getLogicalTop() + COMMANDPOUCH_PICKER_MARGIN;
      int logicalBottom = this.getLogicalBottom() - COMMANDPOUCH_PICKER_MARGIN;
      int availableHeight = Math.max(1, logicalBottom - logicalTop);
      // Example: a logical height of 200 leaves 184 after the margins, and (184-44)/30 = 4 rows
      // fit, capped to 3, which gives a panel height of 22+90+22 = 134.
      int rowsThatFit = Math.max(1, (availableHeight - COMMANDPOUCH_PICKER_HEADER_HEIGHT - COMMANDPOUCH_PICKER_FOOTER_HEIGHT) / COMMANDPOUCH_ICON_CELL);
      int visibleRows = Math.min(totalRows, Math.min(COMMANDPOUCH_MAX_VISIBLE_ICON_ROWS, rowsThatFit));
      int width = 132;
      int height = COMMANDPOUCH_PICKER_HEADER_HEIGHT + visibleRows * COMMANDPOUCH_ICON_CELL + COMMANDPOUCH_PICKER_FOOTER_HEIGHT;
      int centerX = this.getWheelCenterX();
      int outer = this.getWheelOuterRadius();
      // Converts the global category index to its slot on the current page, clamped to slots 0
      // through 5.
      int local = Math.max(0, Math.min(COMMANDPOUCH_PAGE_SIZE - 1, this.commandpouch$iconPickerCategory - this.categoryPage * COMMANDPOUCH_PAGE_SIZE));
      // The anchor is the slot's point halfway across the ring, and the panel is centred
      // vertically on it.
      int[] anchor = this.getSlotPoint(local, (this.getWheelInnerRadius() + outer) / 2);
      // The right-hand panel starts 41 pixels beyond the outer radius; the left-hand panel ends 13
      // pixels before it.
      int rightX = centerX + outer + 25 + 16;
      int leftX = centerX - outer - 13 - width;
      int sideY = anchor[1] - height / 2;
      int logicalLeft = this.getLogicalLeft() + COMMANDPOUCH_PICKER_MARGIN;
      int logicalRight = this.getLogicalRight() - COMMANDPOUCH_PICKER_MARGIN;
      // Slots right of a point 18 pixels left of centre prefer the right side.
      boolean prefersRight = anchor[0] >= centerX - 18;
      boolean rightFits = rightX + width <= logicalRight;
      boolean leftFits = leftX >= logicalLeft;
      boolean useRight;
      // The preferred side wins if it fits, otherwise the side that fits; if neither fits, the
      // side with more room is used.
      if (prefersRight && rightFits || !leftFits && rightFits) {
         useRight = true;
      } else if (!prefersRight && leftFits || !rightFits && leftFits) {
         useRight = false;
      } else {
         int rightRoom = logicalRight - (centerX + outer + 25 + 16);
         int leftRoom = centerX - outer - 13 - logicalLeft;
         useRight = rightRoom >= leftRoom;
      }

      int x = useRight ? rightX : leftX;
      int y = sideY;
      // Final clamp to the margins; since max is applied last, the left edge wins when the panel
      // is wider than the space.
      x = Math.max(logicalLeft, Math.min(logicalRight - width, x));
      y = Math.max(logicalTop, Math.min(logicalBottom - height, y));
      return new int[]{x, y, width, height, visibleRows};
   }

   @Unique
   private int commandpouch$getIconAt(double mouseX, double mouseY, int[] layout) {
      int gridX = layout[0] + 6;
      int gridY = layout[1] + COMMANDPOUCH_PICKER_HEADER_HEIGHT;
      int localX = (int)(mouseX - gridX);
      int localY = (int)(mouseY - gridY);
      if (localX >= 0 && localY >= 0) {
         int column = localX / COMMANDPOUCH_ICON_CELL;
         int visibleRow = localY / COMMANDPOUCH_ICON_CELL;
         // The remainder inside a cell rejects clicks in the 3 pixel gaps between cells, matching
         // the drawn bodies.
         int withinX = localX % COMMANDPOUCH_ICON_CELL;
         int withinY = localY % COMMANDPOUCH_ICON_CELL;
         if (column >= 0 && column < COMMANDPOUCH_ICON_COLUMNS && visibleRow >= 0 && visibleRow < layout[4] && withinX < 27 && withinY < 27) {
            int index = (this.commandpouch$iconPickerScrollRow + visibleRow) * COMMANDPOUCH_ICON_COLUMNS + column;
            return index < CommandPouchIconRenderer.ICON_IDS.size() ? index : -1;
         } else {
            return -1;
         }
      } else {
         return -1;
      }
   }

   @Unique
   private void commandpouch$assignIcon(int iconIndex) {
      List<CommandPouchConfig.Category> categories = CommandPouchConfig.get().categories;
      // An out-of-range icon or category stores nothing, and the picker closes either way.
      if (iconIndex >= 0 && iconIndex < CommandPouchIconRenderer.ICON_IDS.size() && this.commandpouch$iconPickerCategory >= 0 && this.commandpouch$iconPickerCategory < categories.size()) {
         CommandPouchConfig.Category category = categories.get(this.commandpouch$iconPickerCategory);
         // Icons are stored by category name, so a category without a name is skipped.
         if (category != null && category.name != null) {
            CommandPouchCategoryIcons.setIcon(category.name, CommandPouchIconRenderer.ICON_IDS.get(iconIndex));
         }

         this.commandpouch$closeIconPicker();
      } else {
         this.commandpouch$closeIconPicker();
      }
   }

   @Unique
   private String commandpouch$getSelectedIcon() {
      List<CommandPouchConfig.Category> categories = CommandPouchConfig.get().categories;
      if (this.commandpouch$iconPickerCategory >= 0 && this.commandpouch$iconPickerCategory < categories.size()) {
         CommandPouchConfig.Category category = categories.get(this.commandpouch$iconPickerCategory);
         // A null category reports "auto".
         return category == null ? "auto" : CommandPouchCategoryIcons.getIcon(category.name);
      } else {
         return "auto";
      }
   }

   @Unique
   private boolean commandpouch$isIconPickerOpen() {
      List<CommandPouchConfig.Category> categories = CommandPouchConfig.get().categories;
      // Open means a valid category on the current page and a non-empty icon list; otherwise the
      // state is reset here, so a picker whose category has gone closes on the next check.
      if (this.commandpouch$iconPickerCategory >= 0 && this.commandpouch$iconPickerCategory < categories.size() && this.commandpouch$iconPickerCategory / COMMANDPOUCH_PAGE_SIZE == this.categoryPage && !CommandPouchIconRenderer.ICON_IDS.isEmpty()) {
         return true;
      } else {
         this.commandpouch$closeIconPicker();
         return false;
      }
   }

   @Unique
   private int commandpouch$getTotalIconRows() {
      // Ceiling division: 10 icons give (10+3)/4 = 3 rows.
      return (CommandPouchIconRenderer.ICON_IDS.size() + COMMANDPOUCH_ICON_COLUMNS - 1) / COMMANDPOUCH_ICON_COLUMNS;
   }

   @Unique
   private void commandpouch$closeIconPicker() {
      this.commandpouch$iconPickerCategory = -1;
      this.commandpouch$iconPickerScrollRow = 0;
   }

   @Unique
   private static boolean commandpouch$isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
      // Bounds are half-open, so the right and bottom edges fall outside.
      return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
   }
}
