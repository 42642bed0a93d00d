/*
 * Paints a button whose width is recomputed on every paint from its icon and label. It then draws
 * a frame and, in white and from left to right, an optional hint, the label and the icon, each
 * centred vertically in the button's height. When no Image is held, the icon's size and drawing
 * come from the image referenced by iconId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button2 extends ButtonItem
{
    public Button2(String text, String altText, int type, Image image)
    {
        super(text, altText, 196, image);
    }
    public final int getPreferredHeight()
    {
        // Height is fixed by the second layout image, whatever the label or icon size.
        return ScreenLayout.images[1].getHeight();
    }
    public final void paint(Graphics graphics, int x, int y, int anchor)
    {
        // Width is rebuilt before paintFrame uses it, so a changed label or icon takes effect on
        // the next frame. Font 0 is set first so that stringWidth measures with the same font the
        // strings are drawn in.
        width = 0;
        TextPainter.setFont(0);
        if (icon != null)
            width = icon.getWidth() + ScreenLayout.padding;
        else
            width = ImageManager.getImageWidth(iconId) + ScreenLayout.padding;
        if (label != null)
            width += TextPainter.stringWidth(label) + ScreenLayout.images[1].getWidth();
        paintFrame(graphics, x, y, anchor);
        try
        {
            // Content starts a third of the edge image's width inside the aligned left edge, and x
            // then advances past each drawn piece plus padding.
            x = ScreenLayout.alignX(x, width, anchor) + ScreenLayout.images[1].getWidth() / 3;
            int top = ScreenLayout.alignY(y, Button2.this.height, anchor);
            graphics.setColor(0xFFFFFF);
            if (hint != null)
            {
                TextPainter.drawString(hint, x, top + (Button2.this.height - TextPainter.getFontHeight()) / 2, 0);
                x += TextPainter.stringWidth(hint) + ScreenLayout.padding;
            }
            if (label != null)
            {
                TextPainter.drawString(label, x, top + (Button2.this.height - TextPainter.getFontHeight()) / 2, 0);
                x += TextPainter.stringWidth(label) + ScreenLayout.padding;
            }
            if (icon != null)
            {
                graphics.drawImage(icon, x, top + getPreferredHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                icon.getWidth();
            }
            else
            {
                ImageManager.draw(iconId, graphics, x, top + getPreferredHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            }
        }
        catch (Exception exception)
        {
            (new StringBuffer("=>\t CButton.paint: ")).append(exception).toString();
        }
    }
}
