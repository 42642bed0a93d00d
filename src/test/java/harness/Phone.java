package harness;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import Main.GameCanvas;
import Main.MOMidlet;

/** What a user does with the phone: keys, the native text form, and what the screen and the stand-in show. */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static GameCanvas canvas() {
        return GameCanvas.getInstance();
    }

    public static int state() {
        return canvas().stateMachine.getCurrentId();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game loop take it. */
    public static void press(int key) {
        display().keyPressed(key);
        pause(120);
        display().keyReleased(key);
        pause(120);
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        pause(80);
        display().pointerReleased(x, y);
        pause(120);
    }

    /** Types into the native text form (MOMidlet.showForm) and confirms it. */
    public static void type(String text) {
        waitUntil("the text form", new Condition() {
            public boolean holds() {
                return display().getCurrent() instanceof Form;
            }
        });
        Form form = (Form) display().getCurrent();
        ((TextField) form.get(0)).setString(text);
        ok(form);
    }

    public static void ok(Displayable form) {
        ((MOMidlet) MIDletBridge.getCurrentMIDlet()).commandAction(new Command("OK", Command.OK, 0), form);
        pause(150);
    }

    public static void waitState(final int id) {
        waitUntil("state " + id + " (now " + state() + ")", new Condition() {
            public boolean holds() {
                return state() == id;
            }
        });
    }

    /** Waits for a line of the stand-in's log that contains every part, in order. */
    public static String waitLog(final String... parts) {
        final String[] found = new String[1];
        waitUntil("stand-in log line with " + java.util.Arrays.asList(parts), new Condition() {
            public boolean holds() {
                found[0] = findLog(parts);
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static String findLog(String... parts) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(MidletRunner.LOG));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    int at = 0;
                    for (int i = 0; i < parts.length && at >= 0; i++) {
                        at = line.indexOf(parts[i], at);
                    }
                    if (at >= 0) {
                        return line;
                    }
                }
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitUntil(String what, Condition c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
