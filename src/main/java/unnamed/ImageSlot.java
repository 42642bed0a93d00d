package unnamed;

import javax.microedition.lcdui.Image;


public final class ImageSlot {
    Image image;
    int offsetX, frameIndex;
    private int phase = 0;
    int marginLeft = ScreenLayout.getTitleBarHeight();
    int width = ScreenLayout.screenWidth;
    int height = ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight();
    int timeout = 30;
    SmoothScroller animation;
}
