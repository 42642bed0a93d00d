/*
 * Defines the state shared by list items: label, size, margins and selection and highlight flags,
 * plus abstract hooks for per-frame input, activation, painting, sizing and loading from a
 * Hashtable. measure wraps the label to the item's width to get contentHeight, which
 * getPreferredHeight adds to height.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Item {
    public static int defaultWidth = 200;
    public int type = -1;
    public String label;
    public int padding = 0;
    public int width = -1;
    public int height = -1;
    public int marginTop = 0;
    public int contentHeight = 0;
    public int marginBottom = 0;
    public int spacing = 5;
    public boolean selectable = false;
    public boolean editing = false;
    public boolean highlighted = false;
    private Vector parentLists = new Vector();
    protected boolean focused = false;
    
    public final String getLabel()
    {
        return label;
    }
    
    public void setLabel(String label)
    {
        // Re-measures so contentHeight matches the new text, and leaves the item unselectable
        // until makeSelectable is called.
        this.label = label;
        measure();
        selectable = false;
    }
    public abstract void update();
    
    public abstract void activate();
    
    public abstract void paint(Graphics graphics, int x, int y, int alignment);

    public abstract void setSize(int width, int height);

    public abstract void readFrom(Hashtable hashtable);
    
    public final boolean isFocused()
    {
        return focused;
    }
    
    public int getPreferredHeight()
    {
        // In pointer mode a selectable item is stretched to the touch row height. For example,
        // height 10, contentHeight 12 and touchRowHeight 30 give 30, while a non-selectable item
        // keeps 22.
        if (Main.GameCanvas.pointerActive && height + contentHeight < ScreenLayout.touchRowHeight && selectable)
            return ScreenLayout.touchRowHeight;
        else
            return height + contentHeight;
    }
    
    public final void makeSelectable()
    {
        selectable = true;
    }
    
    public final void clearHighlight()
    {
        highlighted = false;
    }
    
    protected final boolean measure()
    {
        // A null or empty label leaves contentHeight unchanged and returns false. Otherwise a
        // non-positive width is first replaced with the wide text width, and the label is then
        // wrapped using font 1.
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
    
    public final void addParentList(ItemList itemList)
    {
        if (itemList == null)
            return;
        // A null list, or one already present by equals, is ignored, so each list is recorded
        // once.
        for (int i = 0; i < parentLists.size(); i++)
            if (itemList.equals(parentLists.elementAt(i)))
                return;
        
        parentLists.addElement(itemList);
    }
    
    public int getHighlightOffset()
    {
        return 0;
    }
    
    public int getHighlightHeight()
    {
        return getPreferredHeight();
    }
}
