package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Paintable {
    public void reset();
    public void draw(Graphics g, int orgX, int orgY, boolean oneframe);
    public void setIndex(int id);
    public void setFocused(boolean b);
    public void drawFocused(Graphics g, int orgX, int orgY);
    public int getKind();
    public int getHeight2();
    public void attach(Paintable container);
    public boolean isActive();
}
