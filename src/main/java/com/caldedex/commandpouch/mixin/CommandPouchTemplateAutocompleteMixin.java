/*
 * Adds autocomplete for template arguments to the command pouch screen. When a template opens, its
 * field values are blanked, and each empty field is drawn as a grey placeholder hint. Suggestions
 * for the focused field come from the future returned by getBrigadierSuggestions, or from a
 * fallback list when that is absent or fails. Each refresh increments suggestionRequestVersion,
 * and a late result is dropped unless the version, command, focused field and trimmed typed text
 * all still match. The key, scroll and layout hooks share the templateSuggestions list and the
 * selectedSuggestion index, and the suggestion box is placed outside the template popup wherever
 * it fits.
 */
package com.caldedex.commandpouch.mixin;

import com.caldedex.commandpouch.CommandPouchConfig;
import com.caldedex.commandpouch.CommandPouchScreen;
import com.caldedex.commandpouch.CommandPouchTemplateValueSuggestions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(CommandPouchScreen.class)
abstract class CommandPouchTemplateAutocompleteMixin extends Screen {
    /**
     * Number of category slots per wheel page, used to turn selectedCategory into a slot index on
     * the current categoryPage.
     */
    @Unique private static final int COMMANDPOUCH_PAGE_SIZE = 6;
    /**
     * Caps the row count used for the suggestion box height, whatever the list size.
     */
    @Unique private static final int COMMANDPOUCH_MAX_VISIBLE_SUGGESTIONS = 6;
    /**
     * With the 2 extra pixels added in getSuggestionBounds, six rows give a height of 6 * 18 + 2 =
     * 110.
     */
    @Unique private static final int COMMANDPOUCH_SUGGESTION_ROW_HEIGHT = 18;
    /**
     * Pixel width that placeholder hints are trimmed to before drawing.
     */
    @Unique private static final int COMMANDPOUCH_TEMPLATE_TEXT_WIDTH = 190;

    /**
     * The hooks below treat a null templateCommand as no active template and return without
     * acting.
     */
    @Shadow private CommandPouchConfig.CommandButton templateCommand;
    /**
     * Elements are the screen's private TemplateField type, reached only through
     * CommandPouchTemplateFieldAccessor.
     */
    @Shadow @Final private List<?> templateFields;
    @Shadow @Final private List<String> templateSuggestions;
    @Shadow private int focusedTemplateField;
    @Shadow private int selectedSuggestion;
    /**
     * Incremented on every refresh and on Escape, so any reply still pending sees a version that
     * no longer matches.
     */
    @Shadow private int suggestionRequestVersion;
    @Shadow private int selectedCategory;
    @Shadow private boolean favoritesSelected;
    @Shadow private int categoryPage;
    /**
     * Counts text draws within one drawTemplatePopup pass and is reset to zero at the start of
     * each pass.
     */
    @Unique private int commandpouch$templateComponentDrawIndex;

    /**
     * Exists only so the class compiles against Screen's constructor.
     */
    protected CommandPouchTemplateAutocompleteMixin(final Component title) {
        super(title);
    }

    /**
     * Shadow bodies are placeholders; calls bind to the target screen's own methods.
     */
    @Shadow
    private void acceptSelectedSuggestion() {
        throw new AssertionError();
    }

    @Shadow
    private double toLogicalX(final double x) {
        throw new AssertionError();
    }

    @Shadow
    private double toLogicalY(final double y) {
        throw new AssertionError();
    }

    @Shadow
    private int getLogicalLeft() { throw new AssertionError(); }
    @Shadow
    private int getLogicalRight() { throw new AssertionError(); }
    @Shadow
    private int getLogicalTop() { throw new AssertionError(); }
    @Shadow
    private int getLogicalBottom() { throw new AssertionError(); }
    @Shadow private int getWheelCenterX() { throw new AssertionError(); }
    @Shadow private int getWheelCenterY() { throw new AssertionError(); }
    @Shadow private int getWheelOuterRadius() { throw new AssertionError(); }
    @Shadow private int getWheelInnerRadius() { throw new AssertionError(); }
    @Shadow private int[] getSlotPoint(final int local, final int radius) { throw new AssertionError(); }
    @Shadow private static String trimToWidth(final String value, final int width) { throw new AssertionError(); }

    /**
     * Runs just before beginTemplate computes suggestions, so every field starts empty and the
     * first request sees empty typed text.
     */
    @Inject(method = "beginTemplate", at = @At(value = "INVOKE", target = "Lcom/caldedex/commandpouch/CommandPouchScreen;updateTemplateSuggestions()V"))
    private void commandpouch$startTemplateFieldsEmpty(final CommandPouchConfig.CommandButton command, final CallbackInfo callback) {
        for (final Object value : templateFields) {
            if (value instanceof CommandPouchTemplateFieldAccessor field) {
                field.commandpouch$setValue("");
            }
        }
    }

    /**
     * Without this reset the index would keep growing across frames, and hints would land on the
     * wrong lines.
     */
    @Inject(method = "drawTemplatePopup", at = @At("HEAD"))
    private void commandpouch$beginHintRenderPass(final CallbackInfo callback) {
        commandpouch$templateComponentDrawIndex = 0;
    }

    /**
     * Intercepts every text draw in the popup and replaces an empty field's value line with its
     * hint; other draws pass through unchanged.
     */
    @Redirect(
            method = "drawTemplatePopup",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V")
    )
    private void commandpouch$drawTemplateHint(
            final GuiGraphicsExtractor context,
            final Font renderer,
            Component text,
            final int x,
            final int y,
            int color
    ) {
        // Post-increment: this draw uses the count before it, so the title is 0.
        final int drawIndex = commandpouch$templateComponentDrawIndex++;
        // After the title, every second text draw is a field's value line
        if (drawIndex <= 0 || drawIndex % 2 != 0) {
            context.text(renderer, text, x, y, color);
            return;
        }

        // Even draws map to fields: drawIndex 2 gives field 0, and drawIndex 4 gives 4 / 2 - 1 =
        // 1.
        final int fieldIndex = drawIndex / 2 - 1;
        // Even draws past the last field are drawn as given.
        if (fieldIndex >= templateFields.size()) {
            context.text(renderer, text, x, y, color);
            return;
        }

        final Object value = templateFields.get(fieldIndex);
        // Only an empty value is replaced; typed text is drawn untouched.
        if (value instanceof CommandPouchTemplateFieldAccessor field && field.commandpouch$getValue().isEmpty()) {
            final String hint = CommandPouchTemplateValueSuggestions.getPlaceholderHint(
                    field.commandpouch$getToken(),
                    field.commandpouch$getName(),
                    templateCommand == null ? "" : templateCommand.command
            );
            if (!hint.isEmpty()) {
                // The focused field gets a trailing underscore as a cursor marker before trimming.
                final String rendered = hint + (fieldIndex == focusedTemplateField ? "_" : "");
                text = Component.literal(trimToWidth(rendered, COMMANDPOUCH_TEMPLATE_TEXT_WIDTH));
                // Opaque grey in ARGB marks the text as a hint rather than a value.
                color = 0xFF737983;
            }
        }

        context.text(renderer, text, x, y, color);
    }

    /**
     * Cancelling at HEAD replaces the screen's own suggestion update entirely.
     */
    @Inject(method = "updateTemplateSuggestions", at = @At("HEAD"), cancellable = true)
    private void commandpouch$requestContextSuggestions(final CallbackInfo callback) {
        callback.cancel();
        templateSuggestions.clear();
        selectedSuggestion = 0;
        // The version is bumped before any early return, so even an aborted refresh invalidates
        // replies already in flight.
        final int requestVersion = ++suggestionRequestVersion;
        final CommandPouchTemplateFieldAccessor field = commandpouch$getFocusedTemplateField();
        if (field == null || templateCommand == null) {
            return;
        }

        final Minecraft client = Minecraft.getInstance();
        CommandPouchTemplateValueSuggestions.refreshCache(client);
        final List<CommandPouchTemplateValueSuggestions.TemplateArgument> arguments = new ArrayList<>(templateFields.size());
        for (final Object value : templateFields) {
            if (value instanceof CommandPouchTemplateFieldAccessor accessor) {
                arguments.add(new CommandPouchTemplateValueSuggestions.TemplateArgument(
                        accessor.commandpouch$getToken(),
                        accessor.commandpouch$getName(),
                        accessor.commandpouch$getValue()
                ));
            } else {
                // If any element is not an accessor, the refresh stops and leaves the list empty.
                return;
            }
        }
        // Trimmed here and again in commandpouch$isCurrentRequest, so surrounding spaces never
        // make a reply look stale.
        final String typed = field.commandpouch$getValue().trim();
        final String partialCommand = CommandPouchTemplateValueSuggestions.buildPartialCommand(
                templateCommand.command,
                arguments,
                focusedTemplateField
        );
        // Captured so the callback can tell whether the user has moved to another field or
        // command.
        final int requestedField = focusedTemplateField;
        final CommandPouchConfig.CommandButton requestedCommand = templateCommand;
        final Optional<CompletableFuture<List<String>>> request = CommandPouchTemplateValueSuggestions.getBrigadierSuggestions(client, partialCommand);
        // No request could be built, so the fallback list is applied at once.
        if (request.isEmpty()) {
            commandpouch$applyFallbackSuggestions(requestVersion, requestedField, requestedCommand, field.commandpouch$getName(), typed, partialCommand);
            return;
        }

        // The future may complete off the client thread; client.execute moves the list update onto
        // the client thread.
        request.get().whenComplete((values, failure) -> client.execute(() -> {
            if (!commandpouch$isCurrentRequest(requestVersion, requestedField, requestedCommand, typed)) {
                return;
            }
            // A failed or null result falls back rather than leaving the list empty.
            if (failure == null && values != null) {
                commandpouch$replaceSuggestions(values);
            } else {
                commandpouch$applyFallbackSuggestions(requestVersion, requestedField, requestedCommand, field.commandpouch$getName(), typed, partialCommand);
            }
        }));
    }

    /**
     * Acts only while suggestions are shown; setting true consumes the key, and any other key
     * falls through to the screen.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void commandpouch$handleSuggestionKeys(final KeyEvent input, final CallbackInfoReturnable<Boolean> callback) {
        if (templateCommand == null || templateSuggestions.isEmpty()) {
            return;
        }
        final int keyCode = input.key();

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            templateSuggestions.clear();
            selectedSuggestion = 0;
            // The bump keeps a pending reply from refilling the list that Escape just closed.
            suggestionRequestVersion++;
            callback.setReturnValue(true);
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            acceptSelectedSuggestion();
            callback.setReturnValue(true);
        }
    }

    /**
     * Arguments 2 and 3 are the layout's width and height; only the x and y at 0 and 1 are
     * overwritten.
     */
    @ModifyArgs(method = "getSuggestionLayout", at = @At(value = "INVOKE", target = "Lcom/caldedex/commandpouch/CommandPouchScreen$SuggestionLayout;<init>(IIIIIII)V"))
    private void commandpouch$placeSuggestionsOutsidePopup(final Args args) {
        final int width = args.get(2);
        final int height = args.get(3);
        final int[] position = commandpouch$getExternalSuggestionPosition(width, height);
        args.set(0, position[0]);
        args.set(1, position[1]);
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void commandpouch$scrollTemplateSuggestions(
            double mouseX,
            double mouseY,
            final double horizontalAmount,
            final double verticalAmount,
            final CallbackInfoReturnable<Boolean> callback
    ) {
        if (templateCommand == null || templateSuggestions.isEmpty()) {
            return;
        }
        // Mouse coordinates are converted to logical space before the hit test, since the bounds
        // are computed in that space.
        mouseX = toLogicalX(mouseX);
        mouseY = toLogicalY(mouseY);
        final int[] bounds = commandpouch$getSuggestionBounds();
        if (!commandpouch$isInside(mouseX, mouseY, bounds[0], bounds[1], bounds[2], bounds[3])) {
            return;
        }
        // Scrolling down (a negative amount) selects the next row, clamped to the list: with 3
        // items and index 2, scrolling down stays at 2.
        if (verticalAmount != 0) {
            final int direction = verticalAmount < 0 ? 1 : -1;
            selectedSuggestion = Math.max(0, Math.min(templateSuggestions.size() - 1, selectedSuggestion + direction));
        }
        // The scroll is consumed over the suggestion box even when the vertical amount is 0.
        callback.setReturnValue(true);
    }

    /**
     * Returns null for an out-of-range index such as -1, or for an element that is not an
     * accessor.
     */
    @Unique
    private CommandPouchTemplateFieldAccessor commandpouch$getFocusedTemplateField() {
        if (focusedTemplateField < 0 || focusedTemplateField >= templateFields.size()) {
            return null;
        }
        final Object field = templateFields.get(focusedTemplateField);
        return field instanceof CommandPouchTemplateFieldAccessor accessor ? accessor : null;
    }

    @Unique
    private int[] commandpouch$getSuggestionBounds() {
        // 10 suggestions show 6 rows, giving a box 200 wide and 110 high.
        final int visible = Math.min(COMMANDPOUCH_MAX_VISIBLE_SUGGESTIONS, templateSuggestions.size());
        final int suggestionWidth = 200;
        final int suggestionHeight = visible * COMMANDPOUCH_SUGGESTION_ROW_HEIGHT + 2;
        final int[] position = commandpouch$getExternalSuggestionPosition(suggestionWidth, suggestionHeight);
        return new int[]{position[0], position[1], suggestionWidth, suggestionHeight};
    }

    /**
     * Rebuilds the popup rectangle to place the box: 216 wide and 24 + 39 per field + 34 high, so
     * 2 fields give 136.
     */
    @Unique
    private int[] commandpouch$getExternalSuggestionPosition(final int suggestionWidth, final int suggestionHeight) {
        final int popupWidth = 216;
        final int popupHeight = 24 + templateFields.size() * 39 + 34;
        int anchorX = getWheelCenterX();
        int anchorY = getWheelCenterY();
        if (!favoritesSelected && selectedCategory >= 0) {
            // Slot within the current page: selectedCategory 8 on page 1 gives 8 - 6 = 2, which is
            // visible.
            final int local = selectedCategory - categoryPage * COMMANDPOUCH_PAGE_SIZE;
            if (local >= 0 && local < COMMANDPOUCH_PAGE_SIZE) {
                // The anchor is the slot's point midway between the inner and outer ring radii.
                final int[] point = getSlotPoint(local, (getWheelInnerRadius() + getWheelOuterRadius()) / 2);
                anchorX = point[0];
                anchorY = point[1];
            }
        }

        // An anchor no more than 18 px left of the centre puts the popup right of the wheel, 13 px
        // past the outer radius.
        final boolean onRight = anchorX >= getWheelCenterX() - 18;
        int popupX = onRight
                ? getWheelCenterX() + getWheelOuterRadius() + 13
                : getWheelCenterX() - getWheelOuterRadius() - popupWidth - 13;
        int popupY = anchorY - 14;
        // Both axes are clamped to keep an 8 px margin inside the logical screen.
        popupY = Math.max(getLogicalTop() + 8, Math.min(getLogicalBottom() - popupHeight - 8, popupY));
        popupX = Math.max(getLogicalLeft() + 8, Math.min(getLogicalRight() - popupWidth - 8, popupX));

        final int margin = 4;
        // By default the box is inset 8 px from the popup's left edge.
        int x = popupX + 8;
        int y;
        final int aboveY = popupY - suggestionHeight - margin;
        final int belowY = popupY + popupHeight + margin;
        // Tries above the popup first, then below, and only then beside it.
        if (aboveY >= getLogicalTop() + 8) {
            y = aboveY;
        } else if (belowY + suggestionHeight <= getLogicalBottom() - 8) {
            y = belowY;
        } else {
            final int leftX = popupX - suggestionWidth - margin;
            final int rightX = popupX + popupWidth + margin;
            if (leftX >= getLogicalLeft() + 8) {
                x = leftX;
            } else if (rightX + suggestionWidth <= getLogicalRight() - 8) {
                x = rightX;
            } else {
                // When neither side fits, x is clamped on screen and the box may overlap the
                // popup.
                x = Math.max(getLogicalLeft() + 8, Math.min(getLogicalRight() - suggestionWidth - 8, x));
            }
            // The side placement aligns with the popup's top, clamped vertically.
            y = Math.max(getLogicalTop() + 8, Math.min(getLogicalBottom() - suggestionHeight - 8, popupY));
        }
        return new int[]{x, y};
    }

    @Unique
    private static boolean commandpouch$isInside(
            final double mouseX,
            final double mouseY,
            final int x,
            final int y,
            final int width,
            final int height
    ) {
        // Half-open test: the right and bottom edges are outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Unique
    private boolean commandpouch$isCurrentRequest(
            final int requestVersion,
            final int requestedField,
            final CommandPouchConfig.CommandButton requestedCommand,
            final String requestedTyped
    ) {
        // A reply is stale if another refresh ran, or if the command or focused field changed
        // since the request.
        if (requestVersion != suggestionRequestVersion
                || requestedCommand != templateCommand
                || requestedField != focusedTemplateField) {
            return false;
        }

        final CommandPouchTemplateFieldAccessor current = commandpouch$getFocusedTemplateField();
        // Stale also when focus is lost or the trimmed text differs from what was requested.
        return current != null && current.commandpouch$getValue().trim().equals(requestedTyped);
    }

    @Unique
    private void commandpouch$applyFallbackSuggestions(
            final int requestVersion,
            final int requestedField,
            final CommandPouchConfig.CommandButton requestedCommand,
            final String fieldName,
            final String typed,
            final String partialCommand
    ) {
        // Checked here too because the fallback runs both directly and from the async callback.
        if (!commandpouch$isCurrentRequest(requestVersion, requestedField, requestedCommand, typed)) {
            return;
        }
        commandpouch$replaceSuggestions(CommandPouchTemplateValueSuggestions.getFallbackSuggestions(
                fieldName,
                typed,
                Minecraft.getInstance(),
                partialCommand
        ));
    }

    @Unique
    private void commandpouch$replaceSuggestions(final List<String> suggestions) {
        // LinkedHashSet drops duplicates and keeps first-seen order; null and blank entries are
        // skipped.
        final LinkedHashSet<String> unique = new LinkedHashSet<>();
        for (final String suggestion : suggestions) {
            if (suggestion != null && !suggestion.isBlank()) {
                unique.add(suggestion);
            }
            // Checked after each add, so at most 200 suggestions are kept.
            if (unique.size() >= 200) {
                break;
            }
        }
        templateSuggestions.clear();
        templateSuggestions.addAll(unique);
        // Keeps the previous selection when it is still in range and clamps it otherwise; an empty
        // list gives 0.
        selectedSuggestion = Math.max(0, Math.min(selectedSuggestion, Math.max(0, templateSuggestions.size() - 1)));
    }
}
