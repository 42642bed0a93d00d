/*
 * Displays a block of text, wrapped on construction, as a non-interactive list entry. It draws
 * each line centred and puts a separator below the block. Each instance takes its id from a static
 * counter that starts at 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBlock implements Paintable {
    private static int instanceCount = 1;
    private String[] lines;
    private int id = instanceCount++;
    
    public TextBlock(String aText) {
        // The wrap width leaves room equal to the width of image 21.
        this.lines = TextPainter.wrapText(aText, ScreenLayout.fullWidth - Main.Resources.images[21].getWidth());
    }
    
    public final int getHeight() {
        if (this.lines == null || this.lines.length == 0) {
            return 0;
        }
        // The height is one font line per wrapped line plus the list margin. For example, 3 lines
        // of 16 pixels with a margin of 10 gives 58, and empty text gives 0.
        return this.lines.length * TextPainter.getFontHeight() + ScreenLayout.listMargin;
    }
    
    public final void draw(Graphics g, int left, int top, boolean focused) {
        if (this.lines == null || this.lines.length == 0) {
            return;
        }
        ClipStack.pushClip(g);
        
        int lW = ScreenLayout.screenWidth;
        lW -= Main.Resources.images[21].getWidth();
        
        int lX = left;
        int lY = top;
        
        TextPainter.setFont(1);
        
        for (int i = 0; i < this.lines.length; ++i) {
            // Each line is centred on half the usable width, which is the screen width minus image
            // 21.
            TextPainter.drawString(this.lines[i], lX + lW / 2, lY, Graphics.HCENTER);
            lY += TextPainter.getFontHeight();
        }
        
        // The separator is centred in the margin below the last line and spans 80 percent of the
        // usable width.
        ScreenLayout.drawSeparator(g, lX + lW / 2, lY + ScreenLayout.listMargin / 2, lW * 80 / 100, 5);
        
        ClipStack.popClip(g);
    }
    
    public final void activate() {
    }
    
    public final void updateFrom(Paintable item) {
    }
    
    public final void scrollStep(int index) {
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final void setFocused(boolean focused) {
    }
    
    public final void drawBackground(Graphics g, int left, int top) {
    }
    
    public final boolean isActive() {
        return false;
    }
}
