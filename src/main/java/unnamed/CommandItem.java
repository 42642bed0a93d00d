/*
 * Holds one command and one label per key, performs the command whose soft-key or fire flag is set
 * when run is called, and paints the three labels over a bar along the bottom of the screen. Each
 * setter replaces the whole Command2 for its key, and paint reads whatever labels are set at that
 * moment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Main.Command2;
import Main.GameCanvas;

/**
 * The soft-key bar at the bottom of a screen: three (command, label) pairs, for the left soft key (leftSoftKey),
 * the right soft key (rightSoftKey) and fire. A pressed key runs its command through GameCanvas.navigator;
 * a command id of -1 leaves the key to the focused item.
 */
public final class CommandItem implements Drawable, Runnable
{
    /**
     * Until a setter runs, every key holds id -1 and an empty label, so run performs nothing and
     * paint draws only the bar.
     */
    private Command2 left = new Command2(-1);
    private Command2 right = new Command2(-1);
    private Command2 fire = new Command2(-1);
    private String leftLabel = "";
    private String rightLabel = "";
    private String fireLabel = "";

    public CommandItem()
    {
    }

    public CommandItem(int leftId, String leftLabel, int rightId, String rightLabel, int fireId, String fireLabel)
    {
        setCommands(leftId, leftLabel, rightId, rightLabel, fireId, fireLabel);
    }

    public final void setCommands(int leftId, String leftLabel, int rightId, String rightLabel, int fireId, String fireLabel)
    {
        setLeft(leftId, leftLabel);
        setRight(rightId, rightLabel);
        setFire(fireId, fireLabel);
    }

    public final void setLeft(int id, String label)
    {
        // A fresh Command2 without params, so any params set on the previous command through
        // setParams are dropped.
        this.left = new Command2(id);
        this.leftLabel = label;
    }

    public final void setRight(int id, String label)
    {
        this.right = new Command2(id);
        this.rightLabel = label;
    }

    public final void setLeftLabel(String label)
    {
        this.leftLabel = label;
    }

    public final void setRightLabel(String label)
    {
        this.rightLabel = label;
    }

    /** The fire pair. */
    public final void setFire(int id, String label)
    {
        this.fire = new Command2(id);
        this.fireLabel = label;
    }

    /** The fire command. */
    public final Command2 getFireCommand()
    {
        // Returns the live object, so setParams on it changes what the next fire press passes to
        // the navigator.
        return this.fire;
    }

    public final void run()
    {
        // Flags are checked in the order left, right, fire, and one call can perform all three. A
        // flag is cleared only when its key has a command, so with id -1 the flag stays set for
        // other code to read.
        if (KeyFlags.leftSoftKey && this.left.getCode() != -1)
        {
            KeyFlags.leftSoftKey = false;
            GameCanvas.getInstance().navigator.perform(this.left);
        }
        if (KeyFlags.rightSoftKey && this.right.getCode() != -1)
        {
            KeyFlags.rightSoftKey = false;
            GameCanvas.getInstance().navigator.perform(this.right);
        }
        if (KeyFlags.fire && this.fire.getCode() != -1)
        {
            KeyFlags.fire = false;
            GameCanvas.getInstance().navigator.perform(this.fire);
        }
    }

    public final void paint(Graphics g)
    {
        int barHeight = ScreenLayout.getBarHeight();
        int top = ScreenLayout.screenHeight - barHeight;
        ClipStack.pushClip(g);
        // The clip is widened to the full screen so the bar draws whatever the caller clipped to;
        // popClip below restores the caller's clip.
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setColor(0);
        g.fillRect(0, top, ScreenLayout.screenWidth, barHeight);
        if (ScreenLayout.images != null && ScreenLayout.images[22] != null)
            ScreenLayout.drawTiledRow(g, ScreenLayout.images[22], 0, top, ScreenLayout.screenWidth, barHeight);
        TextPainter.setFont(1);
        // Labels are centred on the bar's middle: with screenHeight 320 and a bar 30 tall, top is
        // 290 and the text centre sits at y 305. A null label draws nothing, because
        // TextPainter.drawString returns early.
        TextPainter.drawString(this.leftLabel, ScreenLayout.padding, top + barHeight / 2, Graphics.LEFT | Graphics.VCENTER);
        TextPainter.drawString(this.fireLabel, ScreenLayout.screenWidth / 2, top + barHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        TextPainter.drawString(this.rightLabel, ScreenLayout.screenWidth - ScreenLayout.padding, top + barHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
        ClipStack.popClip(g);
    }
}
