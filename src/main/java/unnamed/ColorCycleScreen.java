package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ColorCycleScreen extends ListView
{
    private static int[] palette = { 0xf98a42, 0xcc8844, 0xd7671d, 0x888888, 0x5555aa };

    // A color cycler; -1 = disabled (default), otherwise the index into the palette
    private int colorIndex = -1;

    public ColorCycleScreen()
    {
        super(0, ScreenLayout.getHeaderHeight() + ScreenLayout.smallGap, ScreenLayout.maxWidth, ScreenLayout.bodyHeight,
              false);
    }

    public ColorCycleScreen(int tableId, int x, int y, int w, int h)
    {
        super(x, y, w, h, false);
    }

    // Adds a message and keeps the view scrolled to the end if it was there before.
    public final void processInput(ChatMessage msg)
    {
        // Only force scrolling if user is currently at the end OR scrolled down completely

        boolean needScroll;

        if (count() == 0) // Always scroll if there are no items
            needScroll = true;
        else if (Main.Settings.pointerActive)
            needScroll =
                    scrollOffset >= (scroller.getTotalHeight() - getItem(count() - 1).getHeight2())
                    && !Menu.playClick;
        else
            needScroll = currentIndex == count() - 1 && !Menu.playClick;

        add(msg);

        if (needScroll)
        {
            if (Main.Settings.pointerActive)
                scroller.setScrollY(scroller.getTotalHeight());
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
        if (Main.Settings.game != null && ((Main.Settings.game.canShowHelp()) && ((Main.BoardGame) Main.Settings.game).phase != 0 &&
            !Main.Settings.getInstance().toastBar.isFinished()))
        {
            Main.Settings.getInstance().toastBar.dismiss();
            Main.Settings.getInstance().toastBar.press(46, -1);
            Main.Settings.getInstance().sendEventData(57, new Hashtable());
        }

        // Color cycling
        if (KeyState2.digit3)
        {
            KeyState2.digit3 = false;
            colorIndex++;
            if (colorIndex >= palette.length)
                colorIndex = -1; // Cycle through the palette colors (and turn it back off)
        }
        Main.Settings.getInstance().stats.value = (short) Main.Settings.getInstance().dataTables.getTable(1).count();
        Main.Settings.getInstance().listViews.getView(2).show(0, Main.Settings.getInstance().stats.toString(), null, new Integer(32));

        super.run();
    }

    public void paint(Graphics g)
    {
        // Color cycling
        if (colorIndex != -1)
        {
            g.setColor(ColorCycleScreen.palette[colorIndex]);
            g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        }
        super.paint(g);
    }
}
