/*
 * Draws a list row with a caption line and, below it, an image that scrolls sideways and wraps
 * when wider than the screen. scrollStep advances the offset; focus changes and an image that fits
 * reset it. Activating an item that isn't enabled sends command 195 with its table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableItem extends TextItemBase {
    private int scrollPosition = 0;

    public final int getHeight() {
        // The natural height is one cell, one line of font 1 and two and a half paddings; with a
        // pointer active it is raised to at least touchRowHeight, e.g. 20+12+4*5/2=42 against a 48
        // row gives 48.
        return ChatMessage.cellHeight + TextPainter.getFontHeight(1) + ScreenLayout.padding * 5 / 2 >= ScreenLayout.touchRowHeight || !Main.GameCanvas.pointerActive ? ChatMessage.cellHeight + TextPainter.getFontHeight(1) + ScreenLayout.padding * 5 / 2 : ScreenLayout.touchRowHeight;
    }

    public final void draw(Graphics gc, int x, int featureImg, boolean baseY) {
        int offsetMult = featureImg + ScreenLayout.padding;
        TextPainter.setFont(baseY ? 1 : 0);
        // Enabled rows show texts[208]; others show posX with the plural word pluralForm picks
        // from texts 57 to 59.
        String label = this.caption + " (" + (this.enabled ? Main.Resources.texts[208] : new StringBuffer().append("").append(this.posX).append(" ").append(Main.GameCanvas.pluralForm(this.posX, Main.Resources.texts[57], Main.Resources.texts[58], Main.Resources.texts[59])).toString()) + ")";
        TextPainter.drawString(label, x + ScreenLayout.padding, featureImg, 0);
        // The image top sits one padding, one text line and half a padding below the row top.
        offsetMult += TextPainter.getFontHeight() + ScreenLayout.padding / 2;
        // An image that fits needs no scrolling, so its offset stays 0.
        if (x + ImageManager.getImageWidth(this.posY) <= ScreenLayout.screenWidth) {
            this.scrollPosition = 0;
        }

        ImageManager.draw(this.posY, gc, x - this.scrollPosition, offsetMult, 0);
        // Draw a second copy so the image wraps around while scrolling.
        if (x + ImageManager.getImageWidth(this.posY) > ScreenLayout.screenWidth) {
            ImageManager.draw(this.posY, gc, x - this.scrollPosition + ImageManager.getImageWidth(this.posY), offsetMult, 0);
        }

    }

    public final void activate() {
        if (!this.enabled) {
            Main.GameCanvas.getInstance().navigator.perform(new Main.Command2(195, this.toHashtable()));
        }

    }

    public final void scrollStep(int ticks) {
        // The offset moves one pixel per call. At exactly the image width the second copy sits
        // where the first began, so the wrap back to 0 looks seamless.
        ++this.scrollPosition;
        if (this.scrollPosition > ImageManager.getImageWidth(this.posY)) {
            this.scrollPosition = 0;
        }

    }

    public final void setFocused(boolean focused) {
        this.scrollPosition = 0;
    }

    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        SmileyGrid.getInstance().addSmileyPack(this.kind);
    }

    public final boolean isActive() {
        return false;
    }
}
