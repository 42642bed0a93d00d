/*
 * Defines a list button that draws, from left to right, an optional icon, an optional hint and
 * then the label, all centred on the row. The icon comes either from an Image given to the
 * constructor or from an image-manager id and frame set later through setIcon. The Image takes
 * precedence over the id when both are present.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonItem extends Button {
    /**
     * Text drawn between the icon and the label; null skips it.
     */
    String hint;

    Image icon = null;
    /**
     * -1 means no image-manager icon. setIcon replaces it, and paint checks it only when icon is
     * null.
     */
    int iconId = -1;
    private int iconFrame = 0;

    public ButtonItem(String aLabel, String aHint, int aCode, Image anIcon) {
        super(aLabel, aCode);

        this.icon = anIcon;
        this.hint = aHint;
        this.type = 2;

        // Row height is the taller of the image height plus 2 and the font 1 height. iconId is
        // still -1 while the constructor runs, so with no Image the height is the font height; an
        // icon set later through setIcon does not change it.
        this.height = Math.max(anIcon == null ? this.iconId != -1 ? ImageManager.getImageHeight(this.iconId) : TextPainter.getFontHeight(1) : anIcon.getHeight() + 2, TextPainter.getFontHeight(1));
    }

    public void paint(Graphics g, int left, int top, int anchor) {
        try {
            int lX = ScreenLayout.alignX(left, this.getPreferredWidth(), anchor);
            int lY = ScreenLayout.alignY(top, this.getPreferredHeight(), anchor);
            g.setColor(0xFFFFFF);
            TextPainter.setFont(1);
            if (this.icon != null) {
                g.drawImage(this.icon, lX, lY + this.getPreferredHeight() / 2, Graphics.VCENTER | Graphics.LEFT);

                // Each drawn part advances lX by its width plus padding, so the following parts
                // start to its right.
                lX += this.icon.getWidth() + ScreenLayout.padding;
            } else if (this.iconId != -1) {
                ImageManager.drawClipped(this.iconId, g, lX, lY + this.getPreferredHeight() / 2, Graphics.VCENTER | Graphics.LEFT, this.iconFrame);

                // The advance uses the managed image's height as its width, which fits square icon
                // frames.
                lX += ImageManager.getImageHeight(this.iconId) + ScreenLayout.padding;
            }

            if (this.hint != null) {
                // The text top is offset by half the spare height. For example, a row of 24 with a
                // 16-pixel font gives top + 4.
                TextPainter.drawString(this.hint, lX, lY + (this.getPreferredHeight() - TextPainter.getFontHeight()) / 2, 0);

                lX += TextPainter.stringWidth(this.hint) + ScreenLayout.padding;
            }
            if (this.label != null) {
                TextPainter.drawString(this.label, lX, lY + (this.getPreferredHeight() - TextPainter.getFontHeight()) / 2, 0);

                lX += TextPainter.stringWidth(this.label);
            }
        } catch (Exception e) {
            new StringBuffer().append("=>\t CButton.paint: ").append(e).toString();
        }
    }

    public final void setHint(String aHint) {
        this.hint = aHint;
    }

    public final void setIcon(int anIconId, int aFrame) {
        this.iconId = anIconId;
        this.iconFrame = aFrame;
    }
}
