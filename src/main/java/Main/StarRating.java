/*
 * Maps a numeric value to a row of overlapping star icons using tables given to load. Each entry
 * holds a lower threshold, an icon style (image 41, 42 or 43) and an icon count. findRow picks the
 * row, draw paints it clipped to its width, and rowWidth reports that width for layout.
 */
package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ClipStack;
import unnamed.ScreenLayout;
import unnamed.TableCodec;

public final class StarRating
{
    private static int[] thresholds = new int[0];
    private static byte[] rowTypes = new byte[0];
    private static byte[] rowCounts = new byte[0];
    /**
     * Largest icon count across the loaded rows; PlayerRow reserves this many icon widths.
     */
    static int maxCount = 0;

    public static void load(Hashtable[] tables)
    {
        thresholds = new int[tables.length];
        rowTypes = new byte[tables.length];
        rowCounts = new byte[tables.length];
        maxCount = 0;

        for(int i = 0; i < tables.length; ++i)
        {
            thresholds[i] = TableCodec.getInt(tables[i], 0);
            rowTypes[i] = TableCodec.getByte(tables[i], 1);
            rowCounts[i] = TableCodec.getByte(tables[i], 2);
            if(maxCount < rowCounts[i])
            {
                maxCount = rowCounts[i];
            }
        }

    }
    
    /**
     * With ascending thresholds, returns the last row whose threshold is not above value. Values
     * below the first threshold give row 0, and values past the last give the last row. Example:
     * thresholds 0, 100 and 500 with value 250 stop at index 2 and return row 1.
     */
    private static int findRow(int value)
    {
        for(int i = 0; i < thresholds.length; ++i)
        {
            if(value < thresholds[i])
            {
                if(i - 1 < 0)
                {
                   return 0;
                }
                else
                {
                   return i - 1;
                }
            }
        }
        if(thresholds.length > 0)
        {
            return thresholds.length - 1;
        }
        return 0;
    }

    public static void draw(Graphics graphics, int value, int x, int y, int anchor)
    {
        int iconWidth = ScreenLayout.images[41].getWidth();
        int row = findRow(value);
        // neighbouring icons overlap by 12 pixels
        int width = rowCounts[row] * iconWidth + (rowCounts[row] - 1) * -12;
        int height = ScreenLayout.images[41].getHeight();
        int left = ScreenLayout.alignX(x, width, anchor);
        int top = ScreenLayout.alignY(y, height, anchor);
        ClipStack.pushClip(graphics);
        graphics.setClip(left, top, width, height);
        Image icon = null;
        switch(rowTypes[row])
        {
        case 1:
            icon = ScreenLayout.images[41];
            break;
        case 2:
            icon = ScreenLayout.images[42];
            break;
        case 3:
            icon = ScreenLayout.images[43];
        }

        int i;
        for(i = 0; i < rowCounts[row]; ++i)
        {
            graphics.drawImage(icon, left, top, 0);
            // Each icon starts 12 pixels before the previous one ends, matching the width computed
            // above.
            left += iconWidth - 12;
        }
        ClipStack.popClip(graphics);
    }

    public static int rowWidth(int value)
    {
        int iconWidth = ScreenLayout.images[41].getWidth();
        int row = findRow(value);
        return rowCounts[row] * iconWidth + (rowCounts[row] - 1) * -12;
    }
}
