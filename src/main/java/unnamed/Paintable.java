/*
 * Defines an element that draws at an origin with a focus flag and reports an id and a height. It
 * can also be activated, scrolled by a step and updated from another element.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Paintable {
    public void activate();
    public void draw(Graphics g, int orgX, int orgY, boolean focused);
    public void scrollStep(int width);
    public void setFocused(boolean focused);
    public void drawBackground(Graphics g, int orgX, int orgY);
    public int getId();
    public int getHeight();
    public void updateFrom(Paintable source);
    public boolean isActive();
}
