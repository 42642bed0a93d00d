package Main;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipStack;
import unnamed.Element;
import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TextPainter;

public final class PlayerRow implements Element, Paintable
{
        private GameType avatar;
        private int rank;
        public static int getHeight = 0;

        public PlayerRow(GameType type, int rank)
        {
            this.avatar = type;
            this.rank = rank;
        }

       public final boolean isActive()
        {
            return false;
        }

       public final int getHeight2()
        {
            if(this.avatar.icon != null)
            {
                if(GameCanvas.pointerActive && this.avatar.icon.getHeight() + ScreenLayout.padding < ScreenLayout.touchRowHeight)
                {
                    return ScreenLayout.touchRowHeight;
                }
                else
                {
                    return this.avatar.icon.getHeight() + ScreenLayout.padding;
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

       public final void reset()
       {}

       public final void setIndex(int index)
       {}

       public final void setFocused(boolean focused)
       {}

       public final int getKind()
        {
            if(this.avatar != null)
            {
                return this.avatar.type;
            }
            return 0;
        }

       public final void draw(Graphics graphics, int left, int top, boolean focused)
        {
            ClipStack.pushClip(graphics);
            graphics.setClip(left, top, ScreenLayout.rightEdge, this.getHeight2());
            int x = left + ScreenLayout.padding;
            if(this.avatar != null && this.avatar.icon != null)
            {
                graphics.drawImage(this.avatar.icon, x, top + this.getHeight2() / 2, 6);
                x += this.avatar.icon.getWidth() + ScreenLayout.padding;
            }

            StarRating.draw(graphics, this.rank * getHeight, x, top + this.getHeight2() / 2, 2);
            x += StarRating.maxCount * ScreenLayout.images[41].getWidth();
            TextPainter.setFont(1);
            TextPainter.drawString(new StringBuffer().append("").append(this.rank).toString(), x + ScreenLayout.padding, top + (this.getHeight2() - TextPainter.getFontHeight()) / 2, 0);
            ClipStack.popClip(graphics);
        }

       public final void attach(Paintable other)
       {}

       public final void drawFocused(Graphics graphics, int left, int top)
       {}
        
}
