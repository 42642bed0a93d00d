/*
 * Item that paints a horizontal separator across its width and draws its label centred vertically
 * in its height; it takes no input.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Separator extends Item
{
    public final void setSize(int width, int height)
    {
        // Negative sizes fall back to the text width and the list margin height.
        this.width = width;
        if (this.width < 0)
            this.width = ScreenLayout.textWidth;
        this.height = height;
        if (this.height < 0)
            this.height = ScreenLayout.listMargin;
    }
    
    public Separator()
    {
        if (width < 0)
            width = ScreenLayout.textWidth;
        if (height < 0)
            height = ScreenLayout.listMargin;
        // The defaults always apply here, because Item starts width and height at -1.
        type = 8;
    }
    
    public final void paint(Graphics graphics, int x, int y, int anchor)
    {
        try
        {
            ScreenLayout.drawSeparator(graphics, x, y, width, anchor);
            TextPainter.setFont(1);
            // The label is drawn in font 1, with the given anchor combined with VCENTER.
            TextPainter.drawString(label, x, y + height / 2, Graphics.VCENTER | anchor);
        }
        catch (Exception exception)
        {
            (new StringBuffer("=>\t CSeparator.paint: ")).append(exception).toString();
        }
    }
    
    public final void update()
    {
    }
    
    public final void activate()
    {
    }
    
    public final void readFrom(Hashtable hashtable)
    {
        // Ignores the table contents and only widens the item to the wide text width.
        width = ScreenLayout.wideTextWidth;
    }
}
