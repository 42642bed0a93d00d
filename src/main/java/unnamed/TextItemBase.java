/*
 * Serves as a base for Paintables carrying a kind, an extra value, a caption, a hint and a
 * position. fromHashtable reads the integer at key 2 to choose ScrollableItem or ToggleItem and
 * then fills the shared fields. It returns null for any other value. toHashtable writes only kind
 * and extra, under keys 1 and 2. Many Paintable methods are left empty here.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public abstract class TextItemBase implements Paintable {
    protected int      kind;
    private int      extra;
    protected     String  hint;
    protected     String  caption;
    protected     int     posX;
    protected     int     posY;
    protected     boolean enabled;

    public static TextItemBase fromHashtable(Hashtable table) {
        TextItemBase item = null;

        switch (TableCodec.getInt(table, 2)) {
            case 1:
                item = new ScrollableItem();
                break;
            case 2:
                item = new ToggleItem();
                break;
        }
        if (item != null)
            item.readFields(table);
        return item;
    }

    /**
     * Because extra goes under key 2, passing this table to fromHashtable would choose the
     * subclass from extra.
     */
    public final Hashtable toHashtable() {
        Hashtable table = new Hashtable();

        TableCodec.putInt(table, 1, kind);
        TableCodec.putInt(table, 2, extra);

        return table;
    }

    /**
     * Reads kind, extra, caption and position from keys 1, 2, 3, 5 and 6.
     */
    private void readFields(Hashtable t) {
        kind = TableCodec.getInt(t, 1);
        extra = TableCodec.getInt(t, 2);

        caption = TableCodec.getString(t, 3);
        TableCodec.getString(t, 4);
        posX = TableCodec.getInt(t, 5);
        posY = TableCodec.getInt(t, 6);
        TableCodec.getInt(t, 7);
    }

    public final int getId() {
        return kind;
    }

    public final void updateFrom(Paintable container) {
    }

    public void setFocused(boolean focused) {
    }

    public final void drawBackground(Graphics g, int x, int y) {
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final int getExtra() {
        return extra;
    }
}
