package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Item {
    public static int defaultHeight = 200;
    public int id = -1;
    public String label;
    public int padding = 0;
    public int width = -1;
    public int height = -1;
    public int marginTop = 0;
    public int contentHeight = 0;
    public int marginBottom = 0;
    public int spacing = 5;
    public boolean visible = false;
    public boolean selected = false;
    public boolean dirty = false;
    private Vector children = new Vector();
    protected boolean focused = false;
    
    public final String getLabel()
    {
        return label;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
        measure();
        visible = false;
    }
    public abstract void update();
    
    public abstract void hide();
    
    public abstract void paint(Graphics graphics, int x, int y, int alignment);

    public abstract void setSize(int width, int height);

    public abstract void setItems(Hashtable hashtable);
    
    public final boolean isFocused()
    {
        return focused;
    }
    
    public int getPreferredHeight()
    {
        if (Main.GameCanvas.pointerActive && height + contentHeight < ScreenLayout.touchRowHeight && visible)
            return ScreenLayout.touchRowHeight;
        else
            return height + contentHeight;
    }
    
    public final void show()
    {
        visible = true;
    }
    
    public final void markClean()
    {
        dirty = false;
    }
    
    protected final boolean measure()
    {
        if (label != null && label.compareTo("") != 0)
        {
            if (width <= 0)
                width = ScreenLayout.wideTextWidth;
            TextPainter.setFont(1);
            contentHeight = TextPainter.getTextHeight(label, width, 0);
            return true;
        } else
        {
            return false;
        }
    }
    
    public final void addChild(ItemList itemList)
    {
        if (itemList == null)
            return;
        for (int i = 0; i < children.size(); i++)
            if (itemList.equals((ItemList)children.elementAt(i)))
                return;
        
        children.addElement(itemList);
    }
    
    public int getContentHeight()
    {
        return 0;
    }
    
    public int getItemHeight()
    {
        return getPreferredHeight();
    }
}
