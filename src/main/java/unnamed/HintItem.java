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
     * @param m The message of the hint item
     **/
    public HintItem(int id, String m)
    {
        this.id = id;
    }

    /**
     * Constructor with a destination state.
     * 
     * @param id The id of the item
     * @param m The message of the hint item
     * @param s destination state
     **/
    public HintItem(int id, String m, ItemList s)
    {
        this.id = id;
        this.target = s;
    }

    /** Clears the menu command when a target is set, otherwise sets it. */
    public final void run()
    {
        if (target != null)
        {
            CommandItem cs = null;

            Vector v = Main.GameCanvas.getInstance().stateMachine.getOverlayState().getTasks();
            for (int i = 0; i < v.size(); i++)
            {
                Object obj = v.elementAt(i);
                if (obj instanceof CommandItem)
                {
                    cs = (CommandItem) v.elementAt(i);
                    break;
                }
            }

            if (cs == null)
                return;

            if (cs.getFireCommand().getCode() == 62)
            {
                cs.setFire(-1, "");
            }

            return;
        }

        CommandItem cs = null;

        Vector v = Main.GameCanvas.getInstance().stateMachine.getOverlayState().getTasks();
        for (int i = 0; i < v.size(); i++)
        {
            Object obj = v.elementAt(i);
            if (obj instanceof CommandItem)
            {
                cs = (CommandItem) v.elementAt(i);
                break;
            }
        }

        if (cs == null)
            return;
        if (cs.getFireCommand().getCode() != 62)
        {
            cs.setFire(62, Main.Resources.texts[63]);
        }

        return;
    }

    /** Draw this view. */
    public final void paint(Graphics g)
    {
        if (target == null)
        {
            TextPainter.setFont(1);

            TextPainter.drawText(Main.Resources.texts[61] + Main.Resources.texts[63]
                                    + "\"", ScreenLayout.padding, ScreenLayout.padding + ScreenLayout.getTitleBarHeight(),
                                    ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0, Graphics.HCENTER);
        }

    }
}
