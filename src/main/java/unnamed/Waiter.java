package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Waits for message codes, each paired with a command performed when its code arrives. It shows a
 * spinner, or a message box when one is set. After 10000 ms an abort is offered.
 */
public final class Waiter implements Touchable, Drawable, Runnable {

    private long            startTime     = 0L;
    private long            lastShownTime = 0L;
    private MessageBox      messageBox   = null;
    private Vector          messageCodes  = new Vector();
    private Vector          messageCommands   = new Vector();
    private int             frame         = 0;
    private Main.Command2   closeCommand  = new Main.Command2(200);

    /**
     * Add the message code to a list of message codes waited for.
     *
     * @param code the message code to wait for
     *
     */
    public final void add(final int code, final int commandCode) {
        add(code, new Main.Command2(commandCode));
    }

    /**
     * Add the message code to a list of message codes waited for.
     *
     * @param code the message code to wait for
     *
     */
    public final void add(final int code, final Main.Command2 command) {
        // Every add restarts the timeout clock and the spinner frame.
        startTime = System.currentTimeMillis();
        messageCodes.addElement(new Integer(code));
        messageCommands.addElement(command);
        frame = 0;

    }

    /**
     * Starts a pending message box with a label and a left key.
     * The right key is always created with code -1.
     *
     * @param label         text label to be displayed to the user
     * @param leftKeyLabel  label of the left key
     * @param leftKeyCode   code of the left key
     * @param rightKeyLabel label of the right key
     *
     */
    public final void start(
        final String label, 
        final String leftKeyLabel,      final int leftKeyCode, 
        final String rightKeyLabel,     final int rightKeyCode) {
        MessageBox box = new MessageBox();
        box.setText(label, false, leftKeyLabel, leftKeyCode,
                rightKeyLabel, -1);
        messageBox = box; // shown only once set: the game loop runs it meanwhile
    }

    /**
     * Returns whether any message codes are being waited for.
     *
     */
    public final boolean isPending() {
        if (messageCodes.size() > 0) {
            return true;
        }
        return false;
    }

    public final void run() {
        long currentTime = System.currentTimeMillis();

        if (0L != 0L && currentTime - startTime > 0L) {
            clear();
            Main.GameCanvas.getInstance().navigator.perform(null);
            return;
        }

        MessageBox box = messageBox; // read once: the socket thread may clear it meanwhile
        if (box != null) {
            box.run();
            // A finished box drops all awaited codes without performing their commands.
            if (box.isFinished()) {
                clear();
                return;
            }
            // If after timeout the box contains no buttons
            // show the buttons for possible abort
            if (box.leftKey.getCode() == -1 &&
                box.rightKey.getCode() == -1 &&
                startTime != 0L &&
                currentTime - startTime > 10000) {
                box.leftKey = closeCommand;
                box.leftLabel = Main.Resources.texts[89];
            }
        } else {
            // With no box, the left soft key aborts only after the timeout; the flag is consumed
            // so nothing else acts on it.
            if (startTime != 0L && currentTime - startTime > 10000 &&
                KeyFlags.leftSoftKey) {
                // After the timeout the soft key aborts the wait
                KeyFlags.leftSoftKey = false;
                Main.GameCanvas.getInstance().navigator
                        .perform(closeCommand);
                clear();
            }
        }
        
        if (messageCodes.size() == 0) {
            return;
        }

        // The spinner frame advances only while codes are awaited.
        frame++;
    }

    public final void paint(Graphics g) {
        try {
            if (messageBox == null) {
                int hw = ScreenLayout.screenWidth / 2;
                int hh = ScreenLayout.screenHeight / 2;
                drawSpinner(g, hw, hh);
                if (messageBox != null && startTime != 0L &&
                    System.currentTimeMillis() - startTime > 10000) {
                    messageBox.leftKey = new Main.Command2(-1);
                    messageBox.leftLabel = Main.Resources.texts[89];
                    messageBox.leftKey = new Main.Command2(-1);
                    messageBox.leftLabel = "";
                }
                return;
            }

            // The box is centred in the height above images[26]. The spinner goes 20 px below the
            // box's bottom edge; with screen height 320, image height 40 and box height 100 it is
            // at 210.
            messageBox.drawAt(g, ScreenLayout.screenWidth / 2,
                (ScreenLayout.screenHeight - Main.Resources.images[26]
                    .getHeight()) / 2, Graphics.VCENTER | Graphics.HCENTER);

            // Read again because clear() may have removed the box while it was drawn.
            if (messageBox == null) {
                return;
            }
            int hw = ScreenLayout.screenWidth / 2;
            int hh = (ScreenLayout.screenHeight - Main.Resources.images[26]
                    .getHeight() + messageBox.height) / 2 +
                    20;
            drawSpinner(g, hw, hh);

        } catch (Exception e) {
            (new StringBuffer("=>\t Waiter.paint(): ")).append(e)
                    .toString();
            e.printStackTrace();

        }
    }

    /**
     * A known code performs its paired command and then clears everything. Codes 20 and 10 clear
     * with no command, and any other code is ignored. indexOf compares the Integer values by
     * equals.
     */
    public final void dismiss(final int messageCode) {
        int index = -1;

        if ((index = messageCodes.indexOf(new Integer(messageCode))) != -1) {
            Main.GameCanvas.getInstance().navigator
                    .perform((Main.Command2) messageCommands
                            .elementAt(index));
        } else {
            if (messageCode != 20 && messageCode != 10) {
                return;
            }
        }

        clear();

    }

    public final void clear() {
        // With no codes awaited nothing is reset, so a box set by start() alone stays.
        if (isPending()) {
            messageCodes.removeAllElements();
            messageCommands.removeAllElements();
            messageBox = null;
            startTime = 0L;
            lastShownTime = 0L;
        }

    }

    private void drawSpinner(Graphics g, int x, int y) {
        ScreenLayout.drawLoader(g, x, y, frame);
    }

    public final MessageBox getMessageBox() {
        return messageBox;
    }

    public final boolean isExpired() {
        // After clear() startTime is 0, so this is then always true.
        if (System.currentTimeMillis() - startTime > 10000) {
            return true;
        }
        return false;
    }

    /**
     * Touch input is ignored; no point is ever inside.
     */
    public final boolean containsPoint(int x, int y) {
        return false;
    }

    public final void onPress(int x, int y) {
    }

    public final void onRelease(int x, int y) {
    }

    public final void onDrag(int x, int y) {
    }

}
