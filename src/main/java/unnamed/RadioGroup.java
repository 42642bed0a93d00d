/*
 * Shows a label above a vertical list of options, each drawn as a marker image, with the checked
 * option overlaid by a second image. readFrom loads the option strings and sizes the item, and
 * update moves a cursor with the up and down keys and checks the cursor row on fire or the right
 * soft key. The highlight methods convert the cursor row into an offset and height for the
 * enclosing list's highlight bar. All rows share one height: the larger of the marker image and
 * the font height, plus 1.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class RadioGroup extends Item
{
    /**
     * cursorIndex and checkedIndex both start at -1, meaning no row is under the cursor and none
     * is checked.
     */
    private int cursorIndex;
    private int checkedIndex;
    private String items[] = null;
    
    private void init()
    {
        // Runs after every constructor and again after readFrom, so type, label height and
        // selectability are reset each time.
        if (width < 0)
            width = ScreenLayout.textWidth;
        type = 5;
        measure();
        selectable = true;
    }
    
    public final void setSize(int width, int height)
    {
        this.width = width;
        if (this.width < 0)
            this.width = ScreenLayout.textWidth;
        measure();
    }
    
    public RadioGroup()
    {
        cursorIndex = -1;
        checkedIndex = -1;
        init();
    }
    
    public RadioGroup(String s, int width)
    {
        cursorIndex = -1;
        checkedIndex = -1;
        label = s;
        this.width = width;
        init();
    }
    
    public final void update()
    {
        try
        {
            // editing mirrors highlighted each frame and gates only the fire and soft-key check;
            // up and down are processed regardless.
            editing = highlighted;
            if (KeyFlags.down)
            {
                // Moving past the last row clamps the cursor, turns editing off and leaves
                // KeyFlags.down set, so other code reading the flag still sees the key. While the
                // cursor stays inside the range, the flag is consumed here.
                cursorIndex++;
                if (cursorIndex >= items.length)
                {
                    cursorIndex = items.length - 1;
                    editing = false;
                }
                else
                {
                    KeyFlags.down = false;
                }
            }
            if (KeyFlags.up)
            {
                // The same rule applies upward: from row 0 the cursor stays at 0 and the up flag
                // is left set.
                cursorIndex--;
                if (cursorIndex < 0)
                {
                    cursorIndex = 0;
                    editing = false;
                }
                else
                {
                    KeyFlags.up = false;
                }
            }
            if ((KeyFlags.rightSoftKey || KeyFlags.fire) && editing)
            {
                KeyFlags.rightSoftKey = false;
                KeyFlags.fire = false;
                // Both keys are consumed, the cursor row becomes the checked row, and the item
                // marks itself focused.
                checkedIndex = cursorIndex;
                focused = true;
            }
        }
        catch (Exception exception)
        {
            (new StringBuffer("=>\t CRadio.run: ")).append(exception).toString();
        }
    }
    
    public final void activate()
    {
    }
    
    public final void paint(Graphics graphics, int x, int y, int anchor)
    {
        try
        {
            int posY = y;
            TextPainter.setFont(1);
            if (label != null)
            {
                TextPainter.drawText(label, x, y, width, contentHeight, 0, anchor);
                posY += contentHeight;
            }
            // For example, a 12-pixel marker and a 14-pixel font give rows 15 pixels high, with
            // each marker centred in a column 4 pixels wider than the image.
            int dy = Math.max(Main.Resources.images[19].getHeight(), TextPainter.getFontHeight()) + 1;
            int iconWidth = Main.Resources.images[19].getWidth() + 4;
            if (items != null)
            {
                for (int i = 0; i < items.length; i++)
                {
                    graphics.drawImage(Main.Resources.images[20], x + iconWidth / 2, posY + dy / 2, Graphics.HCENTER | Graphics.VCENTER);
                    if (i == checkedIndex)
                    {
                        graphics.drawImage(Main.Resources.images[19], x + iconWidth / 2, posY + dy / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    TextPainter.drawString(items[i], x + iconWidth, posY + dy / 2, Graphics.VCENTER);
                    posY += dy;
                }
            }
        }
        catch (Exception exception)
        {
            (new StringBuffer("=>\t CRadio.paint: ")).append(exception).toString();
        }
    }
    
    public final void readFrom(Hashtable hashtable)
    {
        // Option strings come from key 1 of the table. Width grows to fit the widest option plus
        // the marker and padding, and height becomes the row count times the row height.
        items = TableCodec.getStrings(hashtable, 1);
        for (int i = 0; i < items.length; i++)
        {
            int j;
            if ((j = TextPainter.stringWidth(items[i])) + Main.Resources.images[20].getWidth() + ScreenLayout.padding > width)
                width = j + Main.Resources.images[20].getWidth() + ScreenLayout.padding;
        }
        if (items != null)
            height = items.length * (Math.max(Main.Resources.images[20] != null ? Main.Resources.images[20].getHeight() : 0, TextPainter.getFontHeight()) + 1);
        init();
    }
    
    public final int getHighlightOffset()
    {
        // Adds the label height plus one row height for each row above the cursor. For example,
        // contentHeight 16, row height 15 and cursor 2 give 46; with the cursor at -1, only the
        // label height is returned.
        int i = 0;
        TextPainter.setFont(1);
        if (label != null)
            i += contentHeight;
        int j = Math.max(Main.Resources.images[19].getHeight(), TextPainter.getFontHeight()) + 1;
        if (items != null)
        {
            for (int k = 0; k < cursorIndex; k++)
                i += j;
        }
        return i;
    }
    
    public final int getHighlightHeight()
    {
        return Math.max(Main.Resources.images[19].getHeight(), TextPainter.getFontHeight()) + 1;
    }
}
