/*
 * Stores one player's path as growing arrays of points in trail units, grid cells times
 * Racing.gridScale. Racing adds points from updates, then draws either just the latest segment
 * with a cross marking the position, or the whole path culled to the view rectangle. Pixel
 * positions are always point times Racing.scale divided by gridScale plus the caller's origin.
 */
package Games.Racing;

import javax.microedition.lcdui.Graphics;

/**
 * An individual player's trail.
 */
final class Trail {

    private final Racing game;

    /**
     * capacity is only ever doubled; the arrays are reallocated only when it differs from their
     * length.
     */
    private int capacity; // Pre-allocated size
    private int count; // The number of pairs in xs, ys

    /** Map coordinates of all the locations that have ever been plotted */
    public short[] xs;
    public short[] ys;
    public int color;

    public Trail(Racing game) {
        this.game = game;
        capacity = 20;
        count = 0;
        xs = new short[capacity];
        ys = new short[capacity];
        color = 0x444444;
    }

    public final void addPoint(short x, short y) {
        // Example: with count 20 and capacity 20, capacity becomes 40, and both arrays are copied
        // into new ones of that size.
        while (count >= capacity) {
            capacity <<= 1;
        }
        if (capacity != xs.length) {
            short[] temp = xs; // XS
            xs = new short[capacity];
            System.arraycopy(temp,0,xs,0,temp.length);
            temp = ys; // YS
            ys = new short[capacity];
            System.arraycopy(temp,0,ys,0,temp.length);
        }
        this.xs[count] = x;
        this.ys[count++] = y;
    }

    public final void drawOnScreen(Graphics g, int sx, int sy) {
        g.setColor(color);
        // Segment i joins point i to i+1, so a trail with fewer than two points draws nothing.
        for (int i=0; i<count-1; i++) {
            int x1 = sx+(xs[i+0]*Racing.scale/game.gridScale);
            int y1 = sy+(ys[i+0]*Racing.scale/game.gridScale);
            int x2 = sx+(xs[i+1]*Racing.scale/game.gridScale);
            int y2 = sy+(ys[i+1]*Racing.scale/game.gridScale);
            // Check if one of the end points is in view
            if (x1>0&&x1<Racing.viewWidth && y1>(game.headerY)&&y1<(game.headerY)+(Racing.viewHeight)
            || x2>0&&x2<Racing.viewWidth && y2>game.headerY&&y2<game.headerY+(Racing.viewHeight)
            // Check the 4 lines of the rectangle
            || Racing.lineIntersection(x1,y1,x2,y2,
                0+0, game.headerY, 0+(Racing.viewWidth), game.headerY) != null
            || Racing.lineIntersection(x1,y1,x2,y2,
                0, game.headerY, 0, game.headerY+(Racing.viewHeight)) != null
            || Racing.lineIntersection(x1,y1,x2,y2,
                0, game.headerY+(Racing.viewHeight), 0 + (Racing.viewWidth), game.headerY+(Racing.viewHeight)) != null
            || Racing.lineIntersection(x1,y1,x2,y2,
                0 + (Racing.viewWidth), game.headerY, 0 + (Racing.viewWidth), game.headerY + (Racing.viewHeight)
                    ) != null) 
            {
                g.drawLine(x1,y1,x2,y2);
            }
        }
    }

    public final void drawHead(Graphics g, int sx, int sy) {
        g.setColor(color);
        // Index of the second-to-last point, so the latest segment runs from i to i+1.
        int i = count-2;
        if (i<0) return;
        g.drawLine(sx+(xs[i+0]*Racing.scale/game.gridScale),sy+(ys[i+0]*Racing.scale/game.gridScale),
        sx+(xs[i+1]*Racing.scale/game.gridScale),sy+(ys[i+1]*Racing.scale/game.gridScale));
        // Two overlapping rectangles, 3×5 and 5×3, form a small plus centred on the newest point.
        g.fillRect(sx+(xs[i+1]*Racing.scale/game.gridScale)-1,
            sy+(ys[i+1]*Racing.scale/game.gridScale)-2,3,5);
        g.fillRect(sx+(xs[i+1]*Racing.scale/game.gridScale)-2,
            sy+(ys[i+1]*Racing.scale/game.gridScale)-1,5,3);
    }

    public final byte lastX() {
        // Converts the newest point back to cells, e.g. 130 with gridScale 10 gives 13; an empty
        // trail yields 0.
        return (byte)((count>0 ? xs[count-1] : 0)/(game.gridScale));
    }

    public final byte lastY() {
        return (byte)((count>0 ? ys[count-1] : 0)/(game.gridScale));
    }
}
