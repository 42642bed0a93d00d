/*
 * Static screen metrics plus the drawing helpers that read them. resize must run first: it stores
 * the loaded image array, rescales most metrics from a 240x320 reference size and fills the random
 * background tile grid that drawTiles later paints. Most draw helpers save the clip with
 * ClipStack.pushClip, set narrow clip rectangles so only one slice or corner of a skin image
 * shows, draw, then restore with popClip. Bar height, row height and list gap vary with screen
 * size and with whether pointer input is active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenLayout
{
    /**
     * Minimum row height returned by getRowHeight while pointer input is active.
     */
    public static int touchRowHeight = 35;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int leftMargin = 0;
    public static int dialogWidth = 180;
    public static int dialogHeight = 180;
    /**
     * Recomputed by resize as (W + H) / 10, so at 240x320 it becomes 56, not this initial 20.
     */
    public static int baseUnit = 20;
    /**
     * Scaled in resize and then copied into columnOffsets, with that array's first entry fixed at
     * 0.
     */
    private static int columnOffset0 = 0, columnOffset1 = 149, columnOffset2 = 0, columnOffset3 = 150;
    public static int rightEdge = 225;
    public static int itemHeight = 26;
    public static int itemSpacing = 6;
    public static int firstVisible = 0, tabWidthAdjust = -1;
    /**
     * Colours of the two one-pixel rows drawn by drawSeparator: the light one on top, the dark one
     * just below it.
     */
    private static int separatorLight = 0xFFAE00, separatorDark = 0x442200;
    public static int padding = 6;
    public static int halfWidth = 120;
    public static int fullWidth = screenWidth;
    public static int textWidth = 110;
    public static int wideTextWidth = 230;
    public static int marqueeGap = 40;
    public static int topOffset = 55;
    public static int contentH = 83;
    public static int centerX = 83;
    public static int contentLeft = 0;
    public static int contentWidth = screenWidth;
    /**
     * Set by resize to the height left after two bars and a listMargin above and below.
     */
    public static int listHeight = 264;
    public static int listMargin = 6;
    public static int iconSize = 20;
    public static int[] columnOffsets = null;
    /**
     * Returned by getListGap on screens at least 160 wide; resize never rescales it.
     */
    private static int largeListGap = 40;
    /**
     * Set by resize; several helpers index into it directly, while others read
     * Main.Resources.images instead.
     */
    public static Image[] images = null;
    /**
     * Eight points on a ring of radius 10 around the loader centre, stepped through in order by
     * drawLoader; 7 approximates 10 divided by the square root of two for the diagonals.
     */
    private static int[] loaderX = { 10, 7, 0, -7, -10, -7, 0, 7 }, loaderY = { 0, 7, 10, 7, 0, -7, -10, -7 };
    /**
     * Parallel arrays with one entry per background grid cell: the image index and its top-left
     * position, all allocated and filled by resize.
     */
    private static int[] tileImages, tileX, tileY;
    public static int[] tileOffsets = new int[4];

    public static void resize(final Image[] loadedImages, final int W, final int H) {
        images = loadedImages;
        screenWidth = W;
        screenHeight = H;
        baseUnit = (screenWidth + screenHeight) / 10;
        leftMargin = 0;
        // At W = 240 this gives 98 + 3 * 140 / 4 = 203; at W = 176 it gives 155, which the next
        // check raises to 168 because W > 170.
        dialogWidth = 98 + 3 * (W - 100) / 4;
        if (W > 170 && dialogWidth < 176) {
            dialogWidth = 168;
        }
        // At H = 320 this is 180; at H = 160 it is 90.
        dialogHeight = H * 180 / 320;
        columnOffset0 = 0;
        columnOffset1 = W * 149 / 240;
        columnOffset2 = W * 0 / 240;
        columnOffset3 = W * 150 / 240;
        rightEdge = W - 6;
        itemHeight = H * 26 / 320;
        itemSpacing = H * 6 / 320;
        firstVisible = 0;
        tabWidthAdjust = -1;
        separatorLight = 0xFFAE00;
        separatorDark = 0x442200;
        // Both smaller-height branches give 2, so only heights above 220 get the 6-pixel padding.
        if (H <= 160) {
            padding = 2;
        }
        else if (H <= 220) {
            padding = 2;
        }
        else {
            padding = 6;
        }
        halfWidth = W * 120 / 240;
        fullWidth = W * 240 / 240;
        textWidth = W * 110 / 240;
        wideTextWidth = W * 230 / 240;
        marqueeGap = W * 40 / 240;
        topOffset = H * 55 / 320;
        contentH = W * 120 / 240;
        centerX = W * 120 / 240;
        contentLeft = 0;
        contentWidth = W * 240 / 240;
        listMargin = W * 6 / 240;
        // getBarHeight reads pointerActive and the font height, so listHeight reflects the input
        // mode at the moment resize runs.
        listHeight = H - getBarHeight() - getBarHeight() - 2 * listMargin;
        iconSize = W * 20 / 240;
        columnOffsets = new int[] { 0, columnOffset1, columnOffset2, columnOffset3 };
        // background decoration: one randomly chosen, randomly shifted image per grid cell
        final int[] tileIds = { 25, 26, 27 };
        // Cells are sized from image 25 plus 50 pixels, and the grid starts half a cell above and
        // left of the screen so the top and left edges are covered by partly off-screen cells.
        final int cellW = loadedImages[tileIds[0]].getWidth() + 50;
        final int cellH = loadedImages[tileIds[0]].getHeight() + 50;
        // A first pass only counts cells so the arrays can be sized exactly; the second pass
        // repeats the same loops, keeping index in step with count. Example: a 30x30 image 25
        // gives 80x80 cells, rows at -40, 40, 120, 200, 280 and columns at -40, 40, 120, 200, so
        // 20 cells on 240x320.
        int count = 0;
        for (int j = -cellH / 2; j < ScreenLayout.screenHeight; j += cellH) {
            for (int i = -cellW / 2; i < ScreenLayout.screenWidth; i += cellW) {
                ++count;
            }
        }
        tileImages = new int[count];
        tileX = new int[count];
        tileY = new int[count];
        int index = 0;
        for (int row = -cellH / 2; row < ScreenLayout.screenHeight; row += cellH) {
            for (int col = -cellW / 2; col < ScreenLayout.screenWidth; col += cellW) {
                // Each cell gets one of the three tile ids, shifted by random amounts bounded by
                // the space left in the cell after the chosen image's size.
                tileImages[index] = tileIds[Main.GameCanvas.random(tileIds.length)];
                tileX[index] = col + Main.GameCanvas.random(cellW - loadedImages[tileImages[index]].getWidth());
                tileY[index] = row + Main.GameCanvas.random(cellH - loadedImages[tileImages[index]].getHeight());
                ++index;
            }
        }
    }
    
    /**
     * Treats the image as three vertical slices of widths left, step and right: the left slice is
     * drawn once at x, the middle slice repeated across, and the right slice once at the far end.
     * Example: x = 0, width = 100, all three 10: left clip 0..10, middle clips at 10, 20 up to 80,
     * each 10 wide, right clip 90..100 with the image drawn at 70 so its columns 20..30 show
     * there.
     */
    public static void drawTiledHorizontal(final Graphics g, final Image image, final int x, final int y, final int width, final int height, final int left, final int step, final int right, final int flags) {
        if (image == null) {
            return;
        }
        try {
            ClipStack.pushClip(g);
            if (left > 0) {
                g.setClip(x, y, left, height);
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
            if (step > 0) {
                // The middle loop stops before the right slice, and its last clip is cut to end
                // exactly where the right slice begins.
                for (int i = x + left; i < x + width - right; i += step) {
                    g.setClip(i, y, (i + step < x + width - right) ? step : (x + width - i - right), height);
                    g.drawImage(image, i - left, y, 0);
                }
            }
            if (right > 0) {
                g.setClip(x + width - right, y, right, height);
                // Drawing at x + width - left - step - right puts the image's third slice,
                // starting at column left + step, inside the right clip.
                g.drawImage(image, x + width - left - step - right, y, Graphics.TOP | Graphics.LEFT);
            }
            ClipStack.popClip(g);
        }
        catch (Exception ex) {
            new StringBuffer().append("=>\t drawTiledH(...): ").append(ex).toString();
        }
    }
    
    /**
     * Draws image 40 as two caps of a vertical bar centred on x: its top half at the top edge and
     * its bottom half ending at y + height.
     */
    public static void drawEndCaps(final Graphics g, final int x, int y, final int height, final int anchor) {
        ClipStack.pushClip(g);
        final int width = images[40].getWidth();
        // The alignment is always VCENTER, so y is read as the bar's vertical centre whatever
        // anchor says.
        y = alignY(y, height, Graphics.VCENTER | Graphics.HCENTER);
        // Each clip band is width / 2 tall, so only the top or bottom half of the image shows at
        // its end.
        g.setClip(x - width / 2, y, width, width / 2);
        g.drawImage(images[40], x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(x - width / 2, y + height - width / 2, width, width / 2);
        g.drawImage(images[40], x, y + height, Graphics.BOTTOM | Graphics.HCENTER);
        ClipStack.popClip(g);
    }
    
    /**
     * Outlines a rectangle with cut corners: each edge line stops two pixels short of the corners
     * and one diagonal pixel fills each corner.
     */
    public static void drawFrame(final Graphics graphics, final int color, int x, int y, int width, final int height) {
        // Only the horizontal extent is clamped; x = 230 with width 20 on a 240-wide screen
        // becomes width 9, putting the right edge at 239.
        if (x < 0) {
            x = 0;
        }
        if (x + width >= ScreenLayout.screenWidth) {
            width = ScreenLayout.screenWidth - x - 1;
        }
        graphics.setColor(color);
        graphics.drawLine(x + 2, y, x + width - 2, y);
        graphics.fillRect(x + 1, y + 1, 1, 1);
        graphics.drawLine(x + 2, y + height, x + width - 2, y + height);
        graphics.fillRect(x + width - 1, y + 1, 1, 1);
        graphics.drawLine(x, y + 2, x, y + height - 2);
        graphics.fillRect(x + 1, y + height - 1, 1, 1);
        graphics.drawLine(x + width, y + 2, x + width, y + height - 2);
        graphics.fillRect(x + width - 1, y + height - 1, 1, 1);
    }
    
    /**
     * Aligns the panel from the anchor, then draws image 8 as a three-slice strip with each slice
     * one third of the image width.
     */
    public static void drawPanel(final Graphics g, int x, int y, final int w, final int h, final int anchor) {
        x = alignX(x, w, anchor);
        y = alignY(y, h, anchor);
        ClipStack.pushClip(g);
        // The strip is as tall as image 8; h only affects the vertical alignment.
        final int width = Main.Resources.images[8].getWidth();
        final int height = Main.Resources.images[8].getHeight();
        drawTiledHorizontal(g, Main.Resources.images[8], x, y, w, height, width / 3, width / 3, width / 3, 0);
        ClipStack.popClip(g);
    }
    
    public static int getTitleBarHeight() {
        return getBarHeight();
    }
    
    /**
     * Anchor handling matches alignX: HCENTER is tested before RIGHT, and any other anchor leaves
     * x unchanged.
     */
    public static void drawSeparator(final Graphics graphics, int x, final int y, final int width, final int anchor) {
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= width / 2;
        }
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= width;
        }
        graphics.setColor(separatorLight);
        graphics.fillRect(x, y, width, 1);
        graphics.setColor(separatorDark);
        graphics.fillRect(x, y + 1, width, 1);
    }
    
    /**
     * Layers a rounded border from image 28, a filled frame whose corners come from image 29, then
     * an optional scroll thumb along the left edge; a negative scrollPercent leaves out the thumb.
     */
    public static void drawWindow(final Graphics graphics, final int x, final int y, final int width, final int height, final int scrollPercent, final int contentHeight) {
        final Image image = Main.Resources.images[29];
        drawRoundedBox(graphics, x, y, width, height, 0, 4);
        // Corner size is half of image 29 in each direction, and the frame is filled with the
        // given colour between the corners.
        drawDialogFrame(graphics, x, y, width, height, 0, image, image.getHeight() / 2, image.getHeight() / 2, image.getWidth() / 2, image.getWidth() / 2, null, 16218409);
        ClipStack.pushClip(graphics);
        try {
            // scroll thumb: length proportional to the visible part, position given in percent
            if (scrollPercent >= 0) {
                final Image thumb = Main.Resources.images[21];
                final int thumbHeight = thumb.getHeight();
                final int thumbWidth = thumb.getWidth();
                // Thumb length is the visible share of the track: height 100 over contentHeight
                // 400 gives 25; a zero contentHeight gives a full-length thumb.
                final int thumbLength = (contentHeight != 0) ? (height * height / contentHeight) : height;
                // scrollPercent runs 0..100 over the free track: with height 100 and thumb 25, 50
                // percent puts the thumb 37 pixels down.
                final int thumbY = y + scrollPercent * (height - thumbLength) / 100;
                // The top half of image 21 caps the thumb, image 0 is tiled between the caps, and
                // the bottom half of image 21 closes it at thumbY + thumbLength.
                graphics.setClip(x, thumbY, thumbWidth, thumbHeight / 2);
                graphics.drawImage(thumb, x, thumbY, Graphics.TOP | Graphics.LEFT);
                drawTiledColumn(graphics, Main.Resources.images[0], x, thumbY + thumbHeight / 2, thumbWidth, thumbLength - thumbHeight);
                graphics.setClip(x, thumbY + thumbLength - thumbHeight / 2, thumbWidth, thumbHeight / 2);
                graphics.drawImage(thumb, x, thumbY + thumbLength, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        catch (Exception ex) {
            new StringBuffer().append("=>\t drawWinScroll(): ").append(ex).toString();
        }
        ClipStack.popClip(graphics);
    }
    
    /**
     * Below 160 pixels of height the bar is one pixel shorter than the font; with pointer input it
     * is a fixed 35; otherwise font height plus screenHeight / 50, so font height plus 6 at 320.
     */
    public static int getBarHeight() {
        if (ScreenLayout.screenHeight < 160) {
            return TextPainter.getFontHeight(0) - 1;
        }
        if (Main.GameCanvas.pointerActive) {
            return 35;
        }
        return TextPainter.getFontHeight(0) + ScreenLayout.screenHeight / 50;
    }
    
    /**
     * Corners come from the image first; the three colour fills then cover only the area between
     * them, so the corners stay visible.
     */
    public static void drawDialogFrame(final Graphics g, final int x, final int y, final int width, final int height, final int anchor, final Image image, final int top, final int bottom, final int left, final int right, final Image fillImage, final int color) {
        drawCorners(g, image, x, y, width, height, Graphics.TOP | Graphics.LEFT, top, bottom, left, right);
        ClipStack.pushClip(g);
        g.setClip(x, y, width, height);
        g.setColor(color);
        // Top strip between the two top corners, then a full-width middle band, then the bottom
        // strip between the bottom corners.
        g.fillRect(x + left, y, width - left - right, top);
        g.fillRect(x, y + top, width, height - top - bottom);
        g.fillRect(x + left, y + height - bottom, width - left - right, bottom);
        ClipStack.popClip(g);
    }
    
    /**
     * Each clip exposes the matching corner of the image: right corners are anchored RIGHT at x +
     * width and bottom ones BOTTOM at y + height, so the image's own edges line up with the box
     * edges.
     */
    private static void drawCorners(final Graphics g, final Image image, final int x, final int y, final int width, final int height, final int anchor, final int top, final int bottom, final int left, final int right) {
        ClipStack.pushClip(g);
        g.setClip(x, y, left, top);
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        // The top-right clip is right wide and top tall, taking the top-right corner of the image.
        g.setClip(x + width - right, y, right, top);
        g.drawImage(image, x + width, y, Graphics.TOP | Graphics.RIGHT);
        g.setClip(x, y + height - bottom, left, bottom);
        g.drawImage(image, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(x + width - right, y + height - bottom, right, bottom);
        g.drawImage(image, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
        ClipStack.popClip(g);
    }
    
    /**
     * Repeats the image left to right from x; the clip trims the last copy so nothing is drawn
     * past x + width.
     */
    public static void drawTiledRow(final Graphics g, final Image image, final int x, final int y, final int width, final int height) {
        ClipStack.pushClip(g);
        final int imageWidth = image.getWidth();
        // Clipping to the target rectangle is what cuts the final tile when width is not a
        // multiple of the image width.
        g.setClip(x, y, width, height);
        for (int i = x; i < x + width; i += imageWidth) {
            g.drawImage(image, i, y, Graphics.TOP | Graphics.LEFT);
        }
        ClipStack.popClip(g);
    }
    
    /**
     * Column counterpart of drawTiledRow: copies stack downward from y and the clip trims the last
     * one at y + height.
     */
    private static void drawTiledColumn(final Graphics g, final Image image, final int x, final int y, final int width, final int height) {
        ClipStack.pushClip(g);
        final int imageHeight = image.getHeight();
        g.setClip(x, y, width, height);
        for (int i = y; i < y + height; i += imageHeight) {
            g.drawImage(image, x, i, Graphics.TOP | Graphics.LEFT);
        }
        ClipStack.popClip(g);
    }
    
    /**
     * Fills the rectangle row by row with copies of the image, the clip trimming copies on the
     * right and bottom edges.
     */
    public static void drawTiled(final Graphics g, final Image image, final int x, final int y, final int width, final int height) {
        ClipStack.pushClip(g);
        final int imageHeight = image.getHeight();
        final int imageWidth = image.getWidth();
        g.setClip(x, y, width, height);
        for (int i = y; i < y + height; i += imageHeight) {
            for (int j = x; j < x + width; j += imageWidth) {
                g.drawImage(image, j, i, Graphics.TOP | Graphics.LEFT);
            }
        }
        ClipStack.popClip(g);
    }
    
    /**
     * Turns an anchored x into a left edge: x = 100 and width 40 give 80 for HCENTER and 60 for
     * RIGHT; HCENTER wins when both bits are set.
     */
    public static int alignX(int x, final int width, final int anchor) {
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= width / 2;
        }
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= width;
        }
        return x;
    }
    
    /**
     * Vertical counterpart of alignX: VCENTER moves up by half the height, BOTTOM by the full
     * height, and VCENTER is tested first.
     */
    public static int alignY(int y, final int height, final int anchor) {
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= height / 2;
        }
        else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= height;
        }
        return y;
    }
    
    /**
     * Width of the thumb image plus a one-pixel gap.
     */
    public static int getScrollbarWidth() {
        return Main.Resources.images[21].getWidth() + 1;
    }
    
    /**
     * Rows are as tall as image 17 only when an image is given on a screen at least 160 wide,
     * otherwise 20; with pointer input any value under touchRowHeight is raised to it, so a small
     * touch screen gets 35.
     */
    public static int getRowHeight(final Image image) {
        if (Main.GameCanvas.pointerActive) {
            final int height = (image != null && isLargeScreen()) ? Main.Resources.images[17].getHeight() : 20;
            if (height < ScreenLayout.touchRowHeight) {
                return ScreenLayout.touchRowHeight;
            }
        }
        if (image != null && isLargeScreen()) {
            return Main.Resources.images[17].getHeight();
        }
        return 20;
    }
    
    /**
     * Small screens use the scaled listMargin, so W = 128 gives 128 * 6 / 240 = 3; wider ones use
     * the fixed 40.
     */
    public static int getListGap() {
        if (ScreenLayout.screenWidth < 160) {
            return listMargin;
        }
        return largeListGap;
    }
    
    /**
     * The 160-pixel width threshold here matches the one in getListGap.
     */
    public static boolean isLargeScreen() {
        return ScreenLayout.screenWidth >= 160;
    }
    
    /**
     * Draws a one-pixel line on the last row of the top bar; the line's position comes from
     * getBarHeight, not from y.
     */
    public static void drawTopLine(final Graphics graphics, final int y) {
        graphics.setColor(16218409);
        graphics.drawLine(0, 0 + getBarHeight() - 1, ScreenLayout.screenWidth, 0 + getBarHeight() - 1);
    }
    
    /**
     * Tiles image 22 across the top bar and, when the image is shorter than the bar, fills the
     * remaining rows with black.
     */
    public static void drawTopBackground(final Graphics g) {
        try {
            drawTiledRow(g, ScreenLayout.images[22], 0, 0, ScreenLayout.screenWidth, getBarHeight());
            // The clip is reset to the whole screen for the fill because drawTiledRow has already
            // restored the caller's clip.
            if (ScreenLayout.images[22].getHeight() < getBarHeight()) {
                g.setColor(0);
                ClipStack.pushClip(g);
                g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                g.fillRect(0, 0 + ScreenLayout.images[22].getHeight(), ScreenLayout.screenWidth, getBarHeight() - ScreenLayout.images[22].getHeight());
                ClipStack.popClip(g);
            }
        }
        catch (Exception ex) {
            new StringBuffer().append("=>\t drawTopBack: ").append(ex).toString();
        }
    }
    
    /**
     * Image 28 is read as a grid of square cells a = imageHeight / 3 on a side: corner cells go at
     * the corners and the middle edge cells repeat along each side. The box grows by a - 4 on
     * every side, so the border sits outside the given rectangle and overlaps it by 4 pixels; with
     * a 24-pixel image, a = 8 and width 100 becomes 108.
     */
    public static void drawRoundedBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int anchor, final int style) {
        final Image image = ScreenLayout.images[28];
        final int imageHeight = image.getHeight();
        final int alignX = alignX(x, width, 0);
        final int alignY = alignY(y, height, 0);
        // Anchor 0 is passed to alignX and alignY, so x and y are used as the top-left corner.
        final int boxWidth = width + 2 * (imageHeight / 3 - 4);
        final int boxHeight = height + 2 * (imageHeight / 3 - 4);
        final int boxX = alignX - (imageHeight / 3 - 4);
        final int boxY = alignY - (imageHeight / 3 - 4);
        drawCorners(graphics, image, boxX, boxY, boxWidth, boxHeight, Graphics.TOP | Graphics.LEFT, imageHeight / 3, imageHeight / 3, imageHeight / 3, imageHeight / 3);
        ClipStack.pushClip(graphics);
        // Each step draws the image shifted left by a so its middle column of cells lands in the
        // clip; the last clip is cut short before the right corner.
        for (int j = boxX + imageHeight / 3; j < boxX + boxWidth - imageHeight / 3; j += imageHeight / 3) {
            graphics.setClip(j, boxY, (imageHeight / 3 < boxX + boxWidth - imageHeight / 3 - j) ? (imageHeight / 3) : (boxX + boxWidth - imageHeight / 3 - j), imageHeight / 3);
            graphics.drawImage(image, j - imageHeight / 3, boxY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(j, boxY + boxHeight - imageHeight / 3, (imageHeight / 3 < boxX + boxWidth - imageHeight / 3 - j) ? (imageHeight / 3) : (boxX + boxWidth - imageHeight / 3 - j), imageHeight / 3);
            graphics.drawImage(image, j - imageHeight / 3, boxY + boxHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Same for the left and right sides, shifting the image up by a so its middle row of cells
        // fills each clip.
        for (int k = boxY + imageHeight / 3; k < boxY + boxHeight - imageHeight / 3; k += imageHeight / 3) {
            graphics.setClip(boxX, k, imageHeight / 3, (imageHeight / 3 < boxY + boxHeight - imageHeight / 3 - k) ? (imageHeight / 3) : (boxY + boxHeight - imageHeight / 3 - k));
            graphics.drawImage(image, boxX, k - imageHeight / 3, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(boxX + boxWidth - imageHeight / 3, k, imageHeight / 3, (imageHeight / 3 < boxY + boxHeight - imageHeight / 3 - k) ? (imageHeight / 3) : (boxY + boxHeight - imageHeight / 3 - k));
            graphics.drawImage(image, boxX + boxWidth, k - imageHeight / 3, Graphics.TOP | Graphics.RIGHT);
        }
        ClipStack.popClip(graphics);
    }
    
    /**
     * Draws four consecutive dots of the eight-point ring, starting at frame % 8 and wrapping, so
     * raising frame by one rotates the pattern; frame 6 uses ring points 6, 7, 0 and 1.
     */
    public static void drawLoader(final Graphics g, final int x, final int y, final int frame) {
        try {
            ClipStack.pushClip(g);
            final Image image = Main.Resources.images[30];
            final int height = image.getHeight();
            // frame must not be negative, or the modulo gives a negative array index.
            int step = frame % ScreenLayout.loaderX.length;
            for (int j = 0; j < 4; ++j) {
                g.setClip(x + ScreenLayout.loaderX[step] - height / 2, y + ScreenLayout.loaderY[step] - height / 2, height, height);
                // The j-th dot is drawn shifted left by j * height inside a height-square clip, so
                // image 30 is read as a strip of square frames and dot j shows frame j.
                g.drawImage(image, x + ScreenLayout.loaderX[step] - height / 2 - j * height, y + ScreenLayout.loaderY[step] - height / 2, 0);
                ++step;
                if (step >= ScreenLayout.loaderX.length) {
                    step = 0;
                }
            }
            ClipStack.popClip(g);
        }
        catch (Exception e) {
            new StringBuffer().append("drawLoader: ").append(e).toString();
            e.printStackTrace();
        }
    }
    
    /**
     * Paints the grid built by resize; resize must have run, since only it allocates tileImages.
     */
    public static void drawTiles(final Graphics graphics) {
        if (ScreenLayout.images == null) {
            return;
        }
        // Entries whose image slot is null are skipped rather than drawn.
        for (int i = 0; i < ScreenLayout.tileImages.length; ++i) {
            if (ScreenLayout.images[ScreenLayout.tileImages[i]] != null) {
                graphics.drawImage(ScreenLayout.images[ScreenLayout.tileImages[i]], ScreenLayout.tileX[i], ScreenLayout.tileY[i], Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Maps a label to an icon by comparing it with entries of the loaded text table; the first
     * matching branch wins, and null or an unmatched label gives null.
     */
    public static Image getImageByName(final String s) {
        if (s == null) {
            return null;
        }
        Image image = null;
        if (s.equals(Main.Resources.texts[33])) {
            image = ScreenLayout.images[56];
        }
        else if (s.equals(Main.Resources.texts[24]) || s.equals(Main.Resources.texts[26])) {
            image = ScreenLayout.images[53];
        }
        else if (s.equals(Main.Resources.texts[83])) {
            image = ScreenLayout.images[57];
        }
        else if (s.equals(Main.Resources.texts[89]) || s.equals(Main.Resources.texts[136]) || s.equals(Main.Resources.texts[88]) || s.equals(Main.Resources.texts[35])) {
            image = ScreenLayout.images[54];
        }
        else if (s.equals(Main.Resources.texts[27]) || s.equals(Main.Resources.texts[40]) || s.equals(Main.Resources.texts[90]) || s.equals(Main.Resources.texts[34])) {
            image = ScreenLayout.images[59];
        }
        else if (s.equals(Main.Resources.texts[28]) || s.equals(Main.Resources.texts[38]) || s.equals(Main.Resources.texts[65])) {
            image = ScreenLayout.images[55];
        }
        else if (s.equals(Main.Resources.texts[37]) || s.equals(Main.Resources.texts[147])) {
            image = ScreenLayout.images[58];
        }
        else if (s.equals(Main.Resources.texts[12]) || s.equals(Main.Resources.texts[63])) {
            image = ScreenLayout.images[63];
        }
        else if (s.equals(Main.Resources.texts[176])) {
            image = ScreenLayout.images[61];
        }
        else if (s.equals(Main.Resources.texts[177])) {
            image = ScreenLayout.images[62];
        }
        return image;
    }
    
    /**
     * loaderY[2] - loaderY[6] is 10 - (-10) = 20, the ring's vertical span, plus one dot's height.
     */
    public static int getLoaderHeight() {
        return ScreenLayout.loaderY[2] - ScreenLayout.loaderY[6] + Main.Resources.images[30].getHeight();
    }
    
    /**
     * Draws nothing when everything fits. scroll is a pixel offset from 0 to total - visible;
     * style 0 uses images 21 and 0, any other style images 34 and 39.
     */
    public static void drawScrollBar(final Graphics g, int style, int x, final int y, int visible, int total, final int scroll) {
        if (visible >= total) {
            return;
        }
        // Thumb length is visible * visible / total: visible 100 and total 400 give 25.
        final int thumbLength = visible * visible / total;
        // The offset maps scroll onto the free track: scroll 150 of the 300 possible moves the
        // thumb 150 * 75 / 300 = 37 pixels.
        final int thumbY = y + scroll * (visible - thumbLength) / (total - visible);
        ClipStack.pushClip(g);
        final Image thumb = ScreenLayout.images[(style == 0) ? 21 : 34];
        final Image thumbFill = ScreenLayout.images[(style == 0) ? 0 : 39];
        g.setClip(x, thumbY, thumb.getWidth(), thumb.getHeight() / 2);
        g.drawImage(thumb, x, thumbY, 0);
        g.setClip(x, thumbY + thumbLength - thumb.getHeight() / 2, thumb.getWidth(), thumb.getHeight() / 2);
        g.drawImage(thumb, x, thumbY + thumbLength - thumb.getHeight(), 0);
        ClipStack.popClip(g);
        // The middle fill is drawn after the caps' clip is restored because drawTiledColumn saves
        // and restores the clip itself.
        drawTiledColumn(g, thumbFill, x, thumbY + thumb.getHeight() / 2, thumb.getWidth(), thumbLength - thumb.getHeight());
    }
}
