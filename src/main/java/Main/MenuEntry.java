/*
 * List row whose activation and drawing both depend on one static mode shared by all entries. In
 * mode 1 it shows a title with a pluralised count that scrolls when too wide, and activation opens
 * a dialog keyed by the entry id. In modes 2 and 3 it shows the title with the item name, and its
 * dialogs are keyed by the item's owner. scrollStep advances the offset that draw uses for the
 * focused row in mode 1.
 */
package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipStack;
import unnamed.ImageManager;
import unnamed.KeyFlags;
import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TextPainter;

public final class MenuEntry implements Paintable
{
    int id;
    String title;
    String subtitle;
    String detail;
    int iconId;
    int count;
    Item item = new Item();
    /**
     * Shared by every entry; defaults to 2.
     */
    private static int mode = 2;
    private static int savedMode = 2;
    private int scrollOffset = 0;

    /**
     * Saves only one level: after setMode(1) and then setMode(3), restoreMode returns to 1, not to
     * the starting 2.
     */
    public static void setMode(int newMode)
    {
        savedMode = mode;
        mode = newMode;
    }

    public static void restoreMode()
    {
        mode = savedMode;
    }

   public final boolean isActive()
    {
        return false;
    }

   public final int getId()
    {
        return this.id;
    }

   public final int getHeight()
    {
        if(GameCanvas.pointerActive && ImageManager.getImageHeight(this.iconId) < ScreenLayout.touchRowHeight)
        {
            return ScreenLayout.touchRowHeight;
        }
        else
        {
            return ImageManager.getImageHeight(this.iconId);
        }
    }

   /**
    * Clears the fire and right soft key flags, then opens a dialog chosen by mode. Mode 1 puts
    * this.id under key 1 with command 204. Mode 2 puts the item owner with command 205 and shows
    * detail, or text 199 when detail is empty. Mode 3 shows only the subtitle with an empty second
    * button, and any other mode does nothing beyond clearing the flags.
    */
   public final void activate()
    {
       KeyFlags.rightSoftKey = false;
       KeyFlags.fire = false;
        Hashtable params = new Hashtable();
        String message;
        switch(mode)
        {
        case 1:
            TableCodec.putInt(params, 1, this.id);
            GameCanvas.getInstance().dialogs.show(this.subtitle, Resources.texts[24], new Command2(200), Resources.texts[196], new Command2(204, params));
            break;
        case 2:
            TableCodec.putInt(params, 1, item.owner);
            message = this.detail.equals("") ? Resources.texts[199] : this.detail;
            GameCanvas.getInstance().dialogs.show(new StringBuffer().append(this.subtitle).append("\n\n").append(message).toString(), Resources.texts[24], new Command2(200), Resources.texts[203], new Command2(205, params));
            break;
        case 3:
            TableCodec.putInt(params, 1, ((Item) this.item).owner);
            this.detail.equals("");
            GameCanvas.getInstance().dialogs.show(this.subtitle, Resources.texts[24], new Command2(200), "", new Command2(-1));
        }

    }

   /**
    * Advances the marquee one pixel per call while the label, built as in mode 1 drawing, is wider
    * than the space right of the icon. Past the text width it wraps back by textWidth + marqueeGap
    * - padding; with width 100, gap 20 and padding 2, offset 101 becomes 101 - 118 = -17.
    */
   public final void scrollStep(int width)
    {
        int inner = width - ScreenLayout.padding;
        int available = inner - (ImageManager.getImageWidth(this.iconId) + ScreenLayout.padding);
        int textWidth;
        // scroll the label when it does not fit next to the icon
        if((textWidth = TextPainter.stringWidth(0, new StringBuffer().append(this.title).append(" (").append(this.count).append(" ").append(GameCanvas.pluralForm(this.count, Resources.texts[57], Resources.texts[58], Resources.texts[59])).append(")").toString())) > available)
        {
            ++this.scrollOffset;
            if(this.scrollOffset > textWidth)
            {
                this.scrollOffset -= textWidth + ScreenLayout.marqueeGap - ScreenLayout.padding;
            }
        }

    }

   public final void setFocused(boolean focused)
    {}

   public final void drawBackground(Graphics graphics, int left, int top)
    {}

   public final void updateFrom(Paintable other)
    {}

   public final void draw(Graphics graphics, int left, int top, boolean focused)
    {
        // Every mode draws the icon one padding in from left, and the text starts one padding
        // after the icon.
        int x = left + ScreenLayout.padding;
        int textX;
        int textY;
        switch(mode)
        {
        case 1:
            TextPainter.setFont(focused ? 1 : 0);
            ImageManager.draw(this.iconId, graphics, x, top, Graphics.TOP | Graphics.LEFT);
            x += ImageManager.getImageWidth(this.iconId) + ScreenLayout.padding;
            ClipStack.pushClip(graphics);
            // The clip keeps the scrolling label to the right of the icon so it never covers it.
            graphics.setClip(x, top, ScreenLayout.screenWidth, this.getHeight());
            textX = x;
            String label = new StringBuffer().append(this.title).append(" (").append(this.count).append(" ").append(GameCanvas.pluralForm(this.count, Resources.texts[57], Resources.texts[58], Resources.texts[59])).append(")").toString();
            // Only the focused row applies scrollOffset; unfocused rows ignore it.
            if(focused)
            {
                textX -= this.scrollOffset;
            }

            TextPainter.drawString(label, textX, top + ImageManager.getImageHeight(this.iconId) / 2, Graphics.VCENTER | Graphics.LEFT);
            // A second copy trails the first by the label width plus marqueeGap, so the text loops
            // as the first copy slides out.
            if(focused && this.scrollOffset > 0)
            {
                TextPainter.drawString(label, x - this.scrollOffset + TextPainter.stringWidth(label) + ScreenLayout.marqueeGap, top + (this.getHeight() - TextPainter.getFontHeight()) / 2, 0);
            }

            ClipStack.popClip(graphics);
            break;
        // Modes 2 and 3 draw the same line: title, text 202, then the item's name.
        case 2:
            TextPainter.setFont(focused ? 1 : 0);
            ImageManager.draw(this.iconId, graphics, x, top, Graphics.TOP | Graphics.LEFT);
            x += ImageManager.getImageWidth(this.iconId) + ScreenLayout.padding;
            textX = x;
            textY = top + ImageManager.getImageHeight(this.iconId) / 2;
            TextPainter.drawString(new StringBuffer().append(this.title).append(" ").append(Resources.texts[202]).append(" ").append(this.item.name).toString(), textX, textY, Graphics.VCENTER | Graphics.LEFT);
            break;
        case 3:
            TextPainter.setFont(focused ? 1 : 0);
            ImageManager.draw(this.iconId, graphics, x, top, Graphics.TOP | Graphics.LEFT);
            x += ImageManager.getImageWidth(this.iconId) + ScreenLayout.padding;
            textX = x;
            textY = top + ImageManager.getImageHeight(this.iconId) / 2;
            TextPainter.drawString(new StringBuffer().append(this.title).append(" ").append(Resources.texts[202]).append(" ").append(this.item.name).toString(), textX, textY, Graphics.VCENTER | Graphics.LEFT);
        }

    }
}
