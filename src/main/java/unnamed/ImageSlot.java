/*
 * Holds one image with its scroll offsets, a step size, an animation, and a viewport sized to the
 * screen between the title bar and the bottom bar.
 */
package unnamed;

import javax.microedition.lcdui.Image;


public final class ImageSlot {
    Image image;
    int scrollY, scrollX;
    private int phase = 0;
    int top = ScreenLayout.getTitleBarHeight();
    int width = ScreenLayout.screenWidth;
    int height = ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight();
    int scrollStep = 30;
    SmoothScroller animation;
}
