package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class RadioGroup extends Item
{
    private int selectedIndex;
    private int focusIndex;
    private String items[] = null;
    
    private void init()
    {
        if (width < 0)
            width = ScreenLayout.textWidth;
        id = 5;
        measure();
        visible = true;
    }
    
    public final void setSize(int width, int height)
    {
        this.width = width;
        if (this.width < 0)
            this.width = ScreenLayout.textWidth;
        measure();
    }
    
    public RadioGroup()
    {
        selectedIndex = -1;
        focusIndex = -1;
        init();
    }
    
    public RadioGroup(String s, int width)
    {
        selectedIndex = -1;
        focusIndex = -1;
        label = s;
        this.width = width;
        init();
    }
    
    public final void update()
    {
        try
        {
            selected = dirty;
            if (KeyState2.down)
            {
                selectedIndex++;
                if (selectedIndex >= items.length)
                {
                    selectedIndex = items.length - 1;
                    selected = false;
                }
                else
                {
                    KeyState2.down = false;
                }
            }
            if (KeyState2.up)
            {
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    selectedIndex = 0;
                    selected = false;
                }
                else
                {
                    KeyState2.up = false;
                }
            }
            if ((KeyState2.softKeyB || KeyState2.fire) && selected)
            {
                KeyState2.softKeyB = false;
                KeyState2.fire = false;
                focusIndex = selectedIndex;
                focused = true;
            }
        }
        catch (Exception exception)
        {
            (new StringBuffer("=>\t CRadio.run: ")).append(exception).toString();
        }
    }
    
    public final void hide()
    {
    }
    
    public final void paint(Graphics graphics, int x, int y, int relationX)
    {
        try
        {
            int posY = y;
            TextPainter.setFont(1);
            if (label != null)
            {
                TextPainter.drawText(label, x, y, width, contentHeight, 0, relationX);
                posY += contentHeight;
            }
            int dy = Math.max(Main.Resources.images[19].getHeight(), TextPainter.getFontHeight()) + 1;
            int iconWidth = Main.Resources.images[19].getWidth() + 4;
            if (items != null)
            {
                for (int i = 0; i < items.length; i++)
                {
                    graphics.drawImage(Main.Resources.images[20], x + iconWidth / 2, posY + dy / 2, Graphics.HCENTER | Graphics.VCENTER);
                    if (i == focusIndex)
                    {
                        graphics.drawImage(Main.Resources.images[19], x + iconWidth / 2, posY + dy / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    TextPainter.drawString(items[i], x + iconWidth, posY + dy / 2, Graphics.VCENTER);
                    posY += dy;
                }
            }
        }
        catch (Exception exception)
        {
            (new StringBuffer("=>\t CRadio.paint: ")).append(exception).toString();
        }
    }
    
    public final void setItems(Hashtable hashtable)
    {
        items = TableCodec.getStrings(hashtable, 1);
        for (int i = 0; i < items.length; i++)
        {
            int j;
            if ((j = TextPainter.stringWidth(items[i])) + Main.Resources.images[20].getWidth() + ScreenLayout.padding > width)
                width = j + Main.Resources.images[20].getWidth() + ScreenLayout.padding;
        }
        if (items != null)
            height = items.length * (Math.max(Main.Resources.images[20] != null ? Main.Resources.images[20].getHeight() : 0, TextPainter.getFontHeight()) + 1);
        init();
    }
    
    public final int getContentHeight()
    {
        int i = 0;
        TextPainter.setFont(1);
        if (label != null)
            i += contentHeight;
        int j = Math.max(Main.Resources.images[19].getHeight(), TextPainter.getFontHeight()) + 1;
        if (items != null)
        {
            for (int k = 0; k < selectedIndex; k++)
                i += j;
        }
        return i;
    }
    
    public final int getItemHeight()
    {
        return Math.max(Main.Resources.images[19].getHeight(), TextPainter.getFontHeight()) + 1;
    }
}
