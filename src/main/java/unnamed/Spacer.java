/*
 * Blank item that only reserves vertical space equal to the layout padding and draws nothing.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Spacer extends Item
{
    public Spacer()
    {
        height = ScreenLayout.padding;
    }
    
    public final void setSize(int width, int height)
    {
        // Ignores both arguments; height always resets to the padding.
        this.height = ScreenLayout.padding;
    }
    
    public final void update()
    {
    }
    
    public final void activate()
    {
    }
    
    public final void paint(Graphics graphics, int x, int y, int anchor)
    {
    }
    
    public final void readFrom(Hashtable hashtable)
    {
        height = ScreenLayout.padding;
    }
}
