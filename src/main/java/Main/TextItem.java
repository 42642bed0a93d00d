/*
 * Active plain-text row of fixed item height that fills its background before drawing the text in
 * font 1.
 */
package Main;

import javax.microedition.lcdui.Graphics;

import unnamed.Element;
import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TextPainter;

public final class TextItem implements Element, Paintable
{
    String text;
    int height;
    boolean selected;

   /**
    * Always reports active, while the other row classes in this package return false.
    */
   public final boolean isActive()
    {
        return true;
    }

   public final int getId()
    {
        return 0;
    }

   /**
    * touchRowHeight is the minimum while the pointer is active.
    */
   public final int getHeight()
    {
        if(GameCanvas.pointerActive && ScreenLayout.itemHeight < ScreenLayout.touchRowHeight)
        {
            return ScreenLayout.touchRowHeight;
        }
        else
        {
            return ScreenLayout.itemHeight;
        }
    }

   public final void activate()
    {}

   public final String toString()
    {
        return this.text;
    }

   public final void scrollStep(int index)
    {}

   public final void setFocused(boolean focused)
    {}

   public final void drawBackground(Graphics graphics, int left, int top)
    {}

   public final void updateFrom(Paintable other)
    {}

   /**
    * Draws with itemHeight even when getHeight returns the taller touch height, and leaves its
    * clip set after returning.
    */
   public final void draw(Graphics graphics, int left, int top, boolean focused)
    {
        graphics.setClip(left, top, ScreenLayout.rightEdge, ScreenLayout.itemHeight);
        // Focused rows fill with 0 (black), others with a fixed colour.
        graphics.setColor(focused ? 0 : 8947848);
        graphics.fillRect(left, top, ScreenLayout.rightEdge, ScreenLayout.itemHeight);
        TextPainter.setFont(1);
        TextPainter.drawString(this.text, left, top, 0);
    }
}
