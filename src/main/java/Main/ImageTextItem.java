/*
 * List row built from a decoded table (key 1 icon id, 2 label, 3 dialog text). It draws the icon
 * with its label beside it and opens a dialog with the stored text when activated.
 */
package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.ImageManager;
import unnamed.KeyFlags;
import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TextPainter;

public final class ImageTextItem implements Paintable
{
    private int icon;
    private String label;
    private String action;

    public ImageTextItem(Hashtable table)
    {
        this.icon = TableCodec.getInt(table, 1);
        this.label = TableCodec.getString(table, 2);
        this.action = TableCodec.getString(table, 3);
    }

   public final boolean isActive()
    {
        return false;
    }

   /**
    * Uses the icon height, raised to touchRowHeight while the pointer is active and the icon is
    * shorter.
    */
   public final int getHeight()
    {
        if(GameCanvas.pointerActive && ImageManager.getImageHeight(this.icon) < ScreenLayout.touchRowHeight)
        {
            return ScreenLayout.touchRowHeight;
        }
        else
        {
            return ImageManager.getImageHeight(this.icon);
        }
    }

   /**
    * Clears the fire and right soft key flags before showing the dialog, consuming the press that
    * activated the row.
    */
   public final void activate()
    {
       KeyFlags.rightSoftKey = false;
       KeyFlags.fire = false;
       GameCanvas.getInstance().dialogs.show(this.action);
    }

   public final int getId()
    {
        return this.icon;
    }

   public final void drawBackground(Graphics graphics, int left, int top)
    {}

   public final void scrollStep(int index)
    {}

   public final void setFocused(boolean focused)
    {}

   public final void updateFrom(Paintable other)
    {}

   /**
    * The label starts one padding right of the icon and is centred vertically in getHeight;
    * focused rows use font 1.
    */
   public final void draw(Graphics graphics, int left, int top, boolean focused)
    {
        ImageManager.draw(this.icon, graphics, left, top, 0);
        left += ImageManager.getImageWidth(this.icon) + ScreenLayout.padding;
        TextPainter.setFont(focused ? 1 : 0);
        TextPainter.drawString(this.label, left, top + (this.getHeight() - TextPainter.getFontHeight()) / 2, 0);
    }
}
