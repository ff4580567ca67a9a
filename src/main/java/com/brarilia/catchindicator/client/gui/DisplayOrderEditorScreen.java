/*
 * A full-screen editor that reorders the nameplate display elements on a private working copy of
 * the list. Each element has its own up and down buttons, kept in maps keyed by element. Every
 * frame, those buttons are moved to whatever row the element currently holds. Rows can also be
 * dragged by their left handle: press picks the row, drag moves it under the cursor, and release
 * ends the drag. Done passes an immutable copy of the order to the callback and returns to the
 * parent screen. Cancel returns without calling it, so the working copy is dropped.
 */
package com.brarilia.catchindicator.client.gui;

import com.brarilia.catchindicator.client.CatchIndicatorClientConfig;
import com.brarilia.catchindicator.client.PokemonNameplateSuffixHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Whole-screen editor for the display order. Drag the handle on the left edge of a row
 * (or use the up/down buttons) to reorder; the preview line shows the resulting nameplate.
 */
final class DisplayOrderEditorScreen extends net.minecraft.class_437 {

    private final net.minecraft.class_437 parent;
    private final Consumer<List<CatchIndicatorClientConfig.DisplayElement>> onApply;
    /**
     * Mutable working copy. The list passed in is never changed, so cancelling leaves the caller's
     * order as it was.
     */
    private final List<CatchIndicatorClientConfig.DisplayElement> order;
    private final Map<CatchIndicatorClientConfig.DisplayElement, net.minecraft.class_4185> moveUpButtons =
            new EnumMap<>(CatchIndicatorClientConfig.DisplayElement.class);
    private final Map<CatchIndicatorClientConfig.DisplayElement, net.minecraft.class_4185> moveDownButtons =
            new EnumMap<>(CatchIndicatorClientConfig.DisplayElement.class);

    private int rowX;
    private int rowWidth;
    private int rowTop;
    private int rowHeight;
    private int controlButtonSize;
    /**
     * Index of the row being dragged, or -1 when no drag is active. It follows the row as it
     * moves.
     */
    private int draggedIndex = -1;

    DisplayOrderEditorScreen(net.minecraft.class_437 parent,
                             List<CatchIndicatorClientConfig.DisplayElement> initialOrder,
                             Consumer<List<CatchIndicatorClientConfig.DisplayElement>> onApply) {
        super(net.minecraft.class_2561.method_43471("catchindicator.config.display_order.entry"));
        this.parent = parent;
        this.onApply = onApply;
        this.order = new ArrayList<>(initialOrder);
    }

    /**
     * Rebuilds the layout and all buttons each time it runs. Both maps are cleared first so they
     * only hold the buttons just added. Row width is capped at 440 px and keeps 16 px on each
     * side. Row height is the space left after 160 px, split across the elements and clamped to 12
     * to 28 px. For example, with a height of 400 and six elements, 240 / 6 = 40 becomes 28. With
     * a height of 240, 80 / 6 gives 13.
     */
    @Override
    protected void method_25426() {
        this.moveUpButtons.clear();
        this.moveDownButtons.clear();
        this.rowWidth = Math.min(440, this.field_22789 - 32);
        this.rowX = (this.field_22789 - this.rowWidth) / 2;
        this.rowTop = 116;
        this.rowHeight = Math.max(12, Math.min(28, (this.field_22790 - 160) / this.order.size()));
        this.controlButtonSize = Math.min(20, this.rowHeight);

        for (var element : this.order) {
            // Buttons are created at 0,0 because their real position depends on the element's
            // current row, which is set in the render method. Each button's action captures its
            // element instead of an index, so it still moves the right element after the rows are
            // reordered.
            var moveUp = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("\u2191"),
                            button -> moveElement(element, -1))
                    .method_46434(0, 0, this.controlButtonSize, this.controlButtonSize)
                    .method_46431();
            var moveDown = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("\u2193"),
                            button -> moveElement(element, 1))
                    .method_46434(0, 0, this.controlButtonSize, this.controlButtonSize)
                    .method_46431();
            this.moveUpButtons.put(element, method_37063(moveUp));
            this.moveDownButtons.put(element, method_37063(moveDown));
        }

        int buttonY = this.field_22790 - 27;
        method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43471("gui.done"), button -> {
                    // The immutable copy means later edits on this screen cannot change the list
                    // the callback received.
                    this.onApply.accept(List.copyOf(this.order));
                    net.minecraft.class_310.method_1551().method_1507(this.parent);
                })
                .method_46434(this.field_22789 / 2 - 104, buttonY, 100, 20)
                .method_46431());
        method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43471("gui.cancel"),
                        button -> net.minecraft.class_310.method_1551().method_1507(this.parent))
                .method_46434(this.field_22789 / 2 + 4, buttonY, 100, 20)
                .method_46431());
    }

    /**
     * Each frame this first places every element's buttons on its current row, then lets the base
     * screen draw. After that it draws the preview box, row backgrounds, hint and labels in a
     * layer raised by 100 in depth. It then draws the buttons again, because the row fills would
     * otherwise cover them.
     */
    @Override
    public void method_25394(net.minecraft.class_332 graphics, int mouseX, int mouseY, float partialTick) {
        var preview = PokemonNameplateSuffixHelper.composeDisplayOrderPreview(this.order);
        int previewWidth = Math.min(this.rowWidth, this.field_22793.method_27525(preview) + 32);
        int previewX = (this.field_22789 - previewWidth) / 2;
        var hint = net.minecraft.class_2561.method_43471("catchindicator.config.display_order.tooltip");
        List<net.minecraft.class_5481> hintLines = this.field_22793.method_1728(hint, this.rowWidth);
        // The hint ends just above the rows but never starts below y 91. With rowTop 116, one line
        // gives min(91, 102) = 91, and three lines give 116 - 30 - 4 = 82.
        int hintY = Math.min(91, this.rowTop - hintLines.size() * 10 - 4);

        for (int index = 0; index < this.order.size(); index++) {
            int rowY = this.rowTop + index * this.rowHeight;
            var element = this.order.get(index);
            var moveUp = this.moveUpButtons.get(element);
            var moveDown = this.moveDownButtons.get(element);
            int buttonY = rowY + (this.rowHeight - this.controlButtonSize) / 2;
            moveUp.method_25358(this.controlButtonSize);
            moveUp.method_53533(this.controlButtonSize);
            // Buttons sit at the right edge of the row. With a 20 px size, the up button starts 48
            // px from the right end and the down button starts 24 px from it.
            moveUp.method_46421(this.rowX + this.rowWidth - this.controlButtonSize * 2 - 8);
            moveUp.method_46419(buttonY);
            // The top row cannot move up and the bottom row cannot move down, so those buttons are
            // turned off.
            moveUp.field_22763 = index > 0;
            moveDown.method_25358(this.controlButtonSize);
            moveDown.method_53533(this.controlButtonSize);
            moveDown.method_46421(this.rowX + this.rowWidth - this.controlButtonSize - 4);
            moveDown.method_46419(buttonY);
            moveDown.field_22763 = index < this.order.size() - 1;
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // Draw the custom layer above what the base screen rendered.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22904(0.0, 0.0, 100.0);
        graphics.method_25294(previewX, 55, previewX + previewWidth, 80, 0xB0000000);
        graphics.method_25294(previewX, 55, previewX + previewWidth, 56, 0x70404040);
        for (int index = 0; index < this.order.size(); index++) {
            int rowY = this.rowTop + index * this.rowHeight;
            boolean hovered = mouseX >= this.rowX && mouseX <= this.rowX + this.rowWidth
                    && mouseY >= rowY && mouseY < rowY + this.rowHeight;
            // Stopping each fill 2 px short of the next row leaves a gap between rows. Drag takes
            // priority over hover when choosing the fill and accent colours.
            int rowBottom = rowY + this.rowHeight - 2;
            int fill = this.draggedIndex == index ? 0xFF454545 : hovered ? 0xFF383838 : 0xFF2D2D2D;
            graphics.method_25294(this.rowX, rowY, this.rowX + this.rowWidth, rowBottom, fill);
            graphics.method_25294(this.rowX, rowY, this.rowX + this.rowWidth, rowY + 1, 0xFF666666);
            graphics.method_25294(this.rowX, rowBottom - 1, this.rowX + this.rowWidth, rowBottom, 0xFF171717);
            int accent = this.draggedIndex == index ? 0xFF8BB8E8 : hovered ? 0xFF777777 : 0xFF4A4A4A;
            graphics.method_25294(this.rowX + 1, rowY + 2, this.rowX + 3, rowBottom - 2, accent);
            var element = this.order.get(index);
            this.moveUpButtons.get(element).method_25394(graphics, mouseX, mouseY, partialTick);
            this.moveDownButtons.get(element).method_25394(graphics, mouseX, mouseY, partialTick);
        }

        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 18, 0xFFFFFF);
        graphics.method_27534(this.field_22793, net.minecraft.class_2561.method_43471("catchindicator.config.display_order.preview"),
                this.field_22789 / 2, 42, 0xC0C0C0);
        graphics.method_51439(this.field_22793, preview,
                this.field_22789 / 2 - this.field_22793.method_27525(preview) / 2, 63, 0xFFFFFF, false);
        for (int index = 0; index < hintLines.size(); index++) {
            graphics.method_35719(this.field_22793, hintLines.get(index), this.field_22789 / 2,
                    hintY + index * 10, 0xA0A0A0);
        }
        for (int index = 0; index < this.order.size(); index++) {
            int rowY = this.rowTop + index * this.rowHeight;
            int textY = rowY + (this.rowHeight - 9) / 2 - 1;
            // Each row shows, from left to right: its 1-based position as two digits, the
            // drag-handle glyph, and the element's name.
            graphics.method_27534(this.field_22793, net.minecraft.class_2561.method_43470(String.format("%02d", index + 1)),
                    this.rowX + 15, textY, 0xFFAAAAAA);
            graphics.method_51439(this.field_22793, net.minecraft.class_2561.method_43470("\u2261"),
                    this.rowX + 28, textY, 0xFFBBBBBB, false);
            graphics.method_51439(this.field_22793, elementName(this.order.get(index)),
                    this.rowX + 50, textY, 0xFFFFFF, false);
        }
        graphics.method_51448().method_22909();
    }

    /**
     * The base screen gets the click first, so presses on the buttons are not taken as drags. A
     * left press only starts a drag when it lands from 4 to 44 px into a row, where the number and
     * handle are drawn.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // Only the handle area at the left of a row starts a drag.
        if (button == 0) {
            int index = rowIndexAt(mouseY);
            if (index >= 0 && mouseX >= this.rowX + 4 && mouseX < this.rowX + 44) {
                this.draggedIndex = index;
                return true;
            }
        }
        return false;
    }

    /**
     * Each drag event moves the dragged row to the row under the cursor. Because move updates
     * draggedIndex, the next event compares against the row's new position. Without that, the row
     * would be moved again on every event.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.draggedIndex >= 0 && button == 0) {
            int target = rowIndexAt(mouseY);
            if (target >= 0 && target != this.draggedIndex) {
                move(this.draggedIndex, target);
            }
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Any button release ends the drag, even when the release happens outside the list.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        this.draggedIndex = -1;
        return super.method_25406(mouseX, mouseY, button);
    }

    /** Returns the list row under the cursor's y-coordinate, or -1 outside of the list. */
    private int rowIndexAt(double mouseY) {
        if (mouseY < this.rowTop || mouseY >= this.rowTop + this.rowHeight * this.order.size()) {
            return -1;
        }
        return (int) ((mouseY - this.rowTop) / this.rowHeight);
    }

    /**
     * Ignores out-of-range or equal indices, which covers the first row moving up and the last
     * moving down. Removing and then inserting shifts the rows in between. For example, [A, B, C]
     * with move(0, 2) becomes [B, C, A].
     */
    private void move(int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex >= this.order.size()
                || toIndex < 0 || toIndex >= this.order.size() || fromIndex == toIndex) {
            return;
        }
        var moved = this.order.remove(fromIndex);
        this.order.add(toIndex, moved);
        if (this.draggedIndex >= 0) {
            this.draggedIndex = toIndex;
        }
    }

    /**
     * The element is looked up by current position on each press, because earlier moves may have
     * changed where it sits.
     */
    private void moveElement(CatchIndicatorClientConfig.DisplayElement element, int delta) {
        move(this.order.indexOf(element), this.order.indexOf(element) + delta);
    }

    /**
     * Several elements reuse the label key of their matching settings entry. The switch has no
     * default, so a new DisplayElement constant fails to compile until it gets a label here.
     */
    private static net.minecraft.class_2561 elementName(
            CatchIndicatorClientConfig.DisplayElement element) {
        return switch (element) {
            case BALL -> net.minecraft.class_2561.method_43471("catchindicator.config.caught_icon_style.entry");
            case NAME -> net.minecraft.class_2561.method_43471("catchindicator.config.display_order.name.entry");
            case ALPHA -> net.minecraft.class_2561.method_43471("catchindicator.marker.alpha");
            case SHINY -> net.minecraft.class_2561.method_43471("catchindicator.config.show_shiny_suffix.entry");
            case SIZE -> net.minecraft.class_2561.method_43471("catchindicator.config.show_size_suffix.entry");
            case GENDER -> net.minecraft.class_2561.method_43471("catchindicator.config.show_gender_suffix.entry");
        };
    }
}
