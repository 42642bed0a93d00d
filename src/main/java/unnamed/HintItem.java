package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A hint that shows a menu help text and toggles the menu command
 * of the current overlay state.
 * 
 **/
public final class HintItem implements Drawable, Runnable
{

    public int id;
    public ItemList target = null;

    /**
     * Constructor without a destination state.
     * 
     * @param id The id of the item
     * @param title The title of the section (not kept)
     **/
    public HintItem(int id, String title)
    {
        // The title is not stored by either constructor.
        this.id = id;
    }

    /**
     * Constructor with a destination state.
     * 
     * @param id The id of the item
     * @param title The title of the section (not kept)
     * @param form the section's form
     **/
    public HintItem(int id, String title, ItemList form)
    {
        this.id = id;
        this.target = form;
    }

    /** Clears the menu command when a target is set, otherwise sets it. */
    public final void run()
    {
        // With a target, run clears fire command 62 from the first CommandItem in the overlay
        // state's tasks. Without one, it sets that command labelled texts[63]. It does nothing
        // when there is no CommandItem.
        if (target != null)
        {
            CommandItem softKeys = null;

            // The overlay state may be a fresh copy built by StateManager while a toast or dialog
            // is showing, so the command changed may belong to that copy.
            Vector tasks = Main.GameCanvas.getInstance().stateMachine.getOverlayState().getTasks();
            for (int i = 0; i < tasks.size(); i++)
            {
                Object task = tasks.elementAt(i);
                if (task instanceof CommandItem)
                {
                    softKeys = (CommandItem) tasks.elementAt(i);
                    break;
                }
            }

            if (softKeys == null)
                return;

            // Only command 62 is cleared; any other fire command is left as it is.
            if (softKeys.getFireCommand().getCode() == 62)
            {
                softKeys.setFire(-1, "");
            }

            return;
        }

        CommandItem softKeys = null;

        Vector tasks = Main.GameCanvas.getInstance().stateMachine.getOverlayState().getTasks();
        for (int i = 0; i < tasks.size(); i++)
        {
            Object task = tasks.elementAt(i);
            if (task instanceof CommandItem)
            {
                softKeys = (CommandItem) tasks.elementAt(i);
                break;
            }
        }

        if (softKeys == null)
            return;
        // Setting only when 62 is not already present leaves an existing label untouched.
        if (softKeys.getFireCommand().getCode() != 62)
        {
            softKeys.setFire(62, Main.Resources.texts[63]);
        }

        return;
    }

    /** Draw this view. */
    public final void paint(Graphics g)
    {
        // Only a hint without a target draws text, centred below the title bar across the screen
        // width.
        if (target == null)
        {
            TextPainter.setFont(1);

            TextPainter.drawText(Main.Resources.texts[61] + Main.Resources.texts[63]
                                    + "\"", ScreenLayout.padding, ScreenLayout.padding + ScreenLayout.getTitleBarHeight(),
                                    ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0, Graphics.HCENTER);
        }

    }
}
