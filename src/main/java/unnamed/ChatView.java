package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ChatView extends ListView
{
    private static int[] palette = { 0xf98a42, 0xcc8844, 0xd7671d, 0x888888, 0x5555aa };

    // A color cycler; -1 = disabled (default), otherwise the index into the palette
    private int colorIndex = -1;

    public ChatView()
    {
        super(0, ScreenLayout.getTitleBarHeight() + ScreenLayout.padding, ScreenLayout.fullWidth, ScreenLayout.listHeight,
              false);
    }

    public ChatView(int tableId, int x, int y, int w, int h)
    {
        super(x, y, w, h, false);
    }

    // Adds a message and keeps the view scrolled to the end if it was there before.
    public final void addMessage(ChatMessage msg)
    {
        // Only force scrolling if user is currently at the end OR scrolled down completely

        boolean needScroll;

        // needScroll is decided before add, while the last item is still the old end. With touch
        // the view counts as at the end when the offset is within one last row of the max; with
        // keys, when the last row is focused. An open popup menu blocks the jump.
        if (count() == 0) // Always scroll if there are no items
            needScroll = true;
        else if (Main.GameCanvas.pointerActive)
            needScroll =
                    scrollOffset >= (scroller.getMaxBound() - getItem(count() - 1).getHeight())
                    && !Menu.popupOpen;
        else
            needScroll = currentIndex == count() - 1 && !Menu.popupOpen;

        add(msg);

        if (needScroll)
        {
            if (Main.GameCanvas.pointerActive)
                scroller.setPosition(scroller.getMaxBound());
            else
            {
                deselectCurrent();
                currentIndex = count() - 1;
                selectCurrent();
            }
        }
    }

    public void run()
    {
        // Runs every frame: once the move time is up in a game whose state is not 0, and no toast
        // is pending, it shows toast 46 and sends request 57.
        if (Main.GameCanvas.game != null && ((Main.GameCanvas.game.isMoveTimeUp()) && Main.GameCanvas.game.state != 0 &&
            !Main.GameCanvas.getInstance().toastBar.isPending()))
        {
            Main.GameCanvas.getInstance().toastBar.clear();
            Main.GameCanvas.getInstance().toastBar.add(46, -1);
            Main.GameCanvas.getInstance().sendRequest(57, new Hashtable());
        }

        // Color cycling
        if (KeyFlags.digit3)
        {
            KeyFlags.digit3 = false;
            // Each press of 3 steps one palette color on; after the last color it wraps to -1,
            // off.
            colorIndex++;
            if (colorIndex >= palette.length)
                colorIndex = -1; // Cycle through the palette colors (and turn it back off)
        }
        // Tab 0's title follows the size of list 1 every frame; the count is cut to a short.
        Main.GameCanvas.getInstance().chatRoom.userCount = (short) Main.GameCanvas.getInstance().lists.getList(1).count();
        Main.GameCanvas.getInstance().tabStrips.getTabStrip(2).setTab(0, Main.GameCanvas.getInstance().chatRoom.toString(), null, new Integer(32));

        super.run();
    }

    public void paint(Graphics g)
    {
        // Color cycling
        if (colorIndex != -1)
        {
            // Fills the whole screen before the list paints over it.
            g.setColor(ChatView.palette[colorIndex]);
            g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        }
        super.paint(g);
    }
}
