/*
 * A list row for one chat room, filled from a message table by readFrom and drawn as its name
 * followed by its user count.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/** A chat room row (list 5, and GameCanvas.chatRoom, the room shown on tab 0); readFrom keys: 1:int id, 2:String name, 3:short userCount (users in it). */
public final class RoomItem implements Paintable {
    private int id;
    private String name = "";
    /**
     * Stays 0 until readFrom runs. A room read with the name Lobby and 12 users shows as Lobby
     * (12).
     */
    public short userCount;

    public RoomItem() {
    }

    public final void readFrom(Hashtable table) {
        this.id = TableCodec.getInt(table, 1);
        this.name = TableCodec.getString(table, 2);
        this.userCount = TableCodec.getShort(table, 3);
    }

    public final String toString() {
        return this.name + " (" + this.userCount + ")";
    }

    public final int getHeight() {
        if (Main.GameCanvas.pointerActive && TextPainter.getFontHeight(0) < ScreenLayout.touchRowHeight) {
            return ScreenLayout.touchRowHeight;
        }
        return TextPainter.getFontHeight(0);
    }

    public final void draw(Graphics g, int x, int y, boolean focused) {
        TextPainter.setFont(focused ? 1 : 0);
        // The offset uses the bold font's height even when the plain font is drawn, so focused and
        // unfocused rows start at the same y: a row 24 tall with a bold height of 14 draws the
        // text 5 pixels down.
        TextPainter.drawString(toString(), x + ScreenLayout.padding, y + (getHeight() - TextPainter.getFontHeight(1)) / 2, Graphics.LEFT | Graphics.TOP);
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
