/*
 * A list row that shows a caption with a status in parentheses and, below it, the image posY,
 * which scrolls sideways when wider than the screen. The status is texts[208], the hint, or posX
 * followed by a plural word. ListView calls scrollStep on the focused row each tick, which
 * advances clipOffset, and setFocused resets it; activate sends command 195 with the item's table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ToggleItem extends TextItemBase {

    private int clipOffset = 0;

    public final int getHeight() {
        // Caption cell plus bold font height plus 2.5 paddings, e.g. padding 4 adds 10; in pointer
        // mode it is raised to touchRowHeight if smaller.
        return (Main.GameCanvas.pointerActive
                && ChatMessage.cellHeight + TextPainter.getFontHeight(1) + 5 * ScreenLayout.padding / 2 < ScreenLayout.touchRowHeight)
                ? ScreenLayout.touchRowHeight
                : ChatMessage.cellHeight + TextPainter.getFontHeight(1) + 5 * ScreenLayout.padding / 2;
    }

    public final void draw(Graphics g, int x, int y, boolean selected) {
        TextPainter.setFont(selected ? 1 : 0);
        TextPainter.drawString(
                this.caption + " (" + (this.enabled
                ? (this.hint.equals("") ? Main.Resources.texts[208]
                : Main.Resources.texts[162] + " " + this.hint) : this.posX + " "
                + Main.GameCanvas.pluralForm(this.posX, Main.Resources.texts[57], Main.Resources.texts[58], Main.Resources.texts[59]))
                + ")",
                x + ScreenLayout.padding, y, 0);

        y += ScreenLayout.padding + (TextPainter.getFontHeight() + ScreenLayout.padding / 2);
        // An image that fits on screen is drawn unscrolled; a wider one is drawn twice side by
        // side so the scroll wraps.
        if (x + ImageManager.getImageWidth(this.posY) <= ScreenLayout.screenWidth) {
            this.clipOffset = 0;
        }

        ImageManager.draw(this.posY, g, x - this.clipOffset, y, 0);
        if (x + ImageManager.getImageWidth(this.posY) > ScreenLayout.screenWidth) {
            ImageManager.draw(this.posY, g, x - this.clipOffset + ImageManager.getImageWidth(this.posY), y, 0);
        }
    }

    public final void activate() {
        Main.GameCanvas.getInstance().navigator.perform(new Main.Command2(195, this.toHashtable()));
    }

    public final void scrollStep(int width) {
        // Wraps after moving one full image width.
        ++this.clipOffset;
        if (this.clipOffset > ImageManager.getImageWidth(this.posY)) {
            this.clipOffset = 0;
        }
    }

    public final boolean isActive() {
        // Returns false, so releasing on the selected row never sets the right soft key.
        return false;
    }

    public final void setFocused(boolean focused) {
        this.clipOffset = 0;
    }

}
