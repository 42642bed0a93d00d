package unnamed;

import javax.microedition.lcdui.Image;

import Games.Common.Classes.Animator;

public final class ImageSlot {
    Image image;
    int offsetX, frameIndex;
    private int phase = 0;
    int marginLeft = ScreenLayout.getHeaderHeight();
    int width = ScreenLayout.screenWidth;
    int height = ScreenLayout.screenHeight - ScreenLayout.getHeaderHeight() - ScreenLayout.getTopBarHeight();
    int timeout = 30;
    Animator animation;
}
