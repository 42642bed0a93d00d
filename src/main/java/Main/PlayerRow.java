/*
 * List row showing one game type's icon, a star rating and the numeric rating. The row height
 * comes from the type's icon, or from star image 41 when there is no icon, plus padding. The stars
 * and the number are centred on half of that height.
 */
package Main;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipStack;
import unnamed.Element;
import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TextPainter;

public final class PlayerRow implements Element, Paintable
{
        private GameType gameType;
        private int rating;
        /**
         * Multiplier applied to rating before StarRating picks a row; while it is 0, every row is
         * drawn for value 0.
         */
        public static int ratingFactor = 0;

        public PlayerRow(GameType type, int rating)
        {
            this.gameType = type;
            this.rating = rating;
        }

       public final boolean isActive()
        {
            return false;
        }

       /**
        * Example: a 30 pixel icon with padding 4 gives 34, raised to touchRowHeight when the
        * pointer is active and 34 is smaller.
        */
       public final int getHeight()
        {
            if(this.gameType.icon != null)
            {
                if(GameCanvas.pointerActive && this.gameType.icon.getHeight() + ScreenLayout.padding < ScreenLayout.touchRowHeight)
                {
                    return ScreenLayout.touchRowHeight;
                }
                else
                {
                    return this.gameType.icon.getHeight() + ScreenLayout.padding;
                }
            }
            else
            {
                if(GameCanvas.pointerActive && ScreenLayout.images[41].getHeight() + ScreenLayout.padding < ScreenLayout.touchRowHeight)
                {
                    return ScreenLayout.touchRowHeight;
                }
                else
                {
                    return ScreenLayout.images[41].getHeight() + ScreenLayout.padding;
                }
            }
        }

       public final void activate()
       {}

       public final void scrollStep(int index)
       {}

       public final void setFocused(boolean focused)
       {}

       /**
        * Returns the game type id, or 0 without a type.
        */
       public final int getId()
        {
            if(this.gameType != null)
            {
                return this.gameType.type;
            }
            return 0;
        }

       public final void draw(Graphics graphics, int left, int top, boolean focused)
        {
            ClipStack.pushClip(graphics);
            graphics.setClip(left, top, ScreenLayout.rightEdge, this.getHeight());
            int x = left + ScreenLayout.padding;
            if(this.gameType != null && this.gameType.icon != null)
            {
                graphics.drawImage(this.gameType.icon, x, top + this.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                x += this.gameType.icon.getWidth() + ScreenLayout.padding;
            }

            StarRating.draw(graphics, this.rating * ratingFactor, x, top + this.getHeight() / 2, Graphics.VCENTER);
            // Advances by maxCount full icon widths whatever row was drawn, so the numbers start
            // at the same x on every row.
            x += StarRating.maxCount * ScreenLayout.images[41].getWidth();
            TextPainter.setFont(1);
            TextPainter.drawString(new StringBuffer().append("").append(this.rating).toString(), x + ScreenLayout.padding, top + (this.getHeight() - TextPainter.getFontHeight()) / 2, 0);
            ClipStack.popClip(graphics);
        }

       public final void updateFrom(Paintable other)
       {}

       public final void drawBackground(Graphics graphics, int left, int top)
       {}
        
}
