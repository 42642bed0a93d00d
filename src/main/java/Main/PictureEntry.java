/*
 * A list row that draws its name in the small font, bold when focused, in a row at least as tall
 * as a touch target while the pointer is in use; its other row callbacks do nothing and report the
 * row as inactive.
 */
package Main;

import javax.microedition.lcdui.Graphics;

import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TextPainter;

/** A picture row of list 14, filled by message 173: its id, its name, its size in bytes and whether it is on. */
public final class PictureEntry implements Paintable {
    public int id;
    public String name = "";
    public int size;
    public boolean enabled;

    /**
     * With the pointer active, a font 14 tall and a touchRowHeight of 24, the row is 24 tall;
     * otherwise it takes the font height.
     */
    public final int getHeight() {
        if (GameCanvas.pointerActive && TextPainter.getFontHeight(0) < ScreenLayout.touchRowHeight) {
            return ScreenLayout.touchRowHeight;
        }
        return TextPainter.getFontHeight(0);
    }

    public final void draw(Graphics g, int x, int y, boolean focused) {
        TextPainter.setFont(focused ? 1 : 0);
        TextPainter.drawString(this.name, x + ScreenLayout.padding, y + (getHeight() - TextPainter.getFontHeight(1)) / 2, Graphics.LEFT | Graphics.TOP);
    }

    public final int getId() {
        return this.id;
    }

    public final void activate() {
    }

    public final void scrollStep(int index) {
    }

    public final void setFocused(boolean focused) {
    }

    public final void drawBackground(Graphics g, int x, int y) {
    }

    public final void updateFrom(Paintable container) {
    }

    public final boolean isActive() {
        return false;
    }
}
