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
import unnamed.ListView;

/** What a user does with the phone: keys, the native text form, and what the screen and the stand-in show. */
public final class Phone {
    /**
     * Key codes as handed to DisplayAccess.keyPressed.
     */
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
        if (display() != null) { // null once the key has closed the MIDlet (a link opened, Exit)
            display().keyReleased(key);
        }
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
        type(text, 0);
    }

    /** Types into the native text form and chooses its command i (the chat form: 0 OK, 1 Smileys). */
    public static void type(String text, int i) {
        Form form = form();
        ((TextField) form.get(0)).setString(text);
        command(form, i);
    }

    /** Waits for the native text form. */
    public static Form form() {
        waitUntil("the text form", new Condition() {
            public boolean holds() {
                return display().getCurrent() instanceof Form;
            }
        });
        return (Form) display().getCurrent();
    }

    /** From the start screen: Log in (widget 14) -> login form (state 2), types login (field 7) and password (8), presses Log in (10). */
    public static void login(String name, String password) {
        waitState(1);
        press(DOWN);
        press(FIRE);
        waitState(2);
        press(FIRE);
        type(name);
        press(DOWN);
        press(FIRE);
        type(password);
        press(DOWN);
        press(DOWN);
        press(FIRE);
    }

    /** On the main menu (state 5): presses DOWN until entry i (LoadingTask's order: 0 chat ... 9 exit) is selected, then FIRE. */
    public static void menu(int i) {
        waitState(5);
        try {
            java.lang.reflect.Field selected = unnamed.Menu.class.getDeclaredField("selected");
            selected.setAccessible(true);
            // Gives up after 12 presses and fires whatever entry is selected at that point.
            for (int n = 0; selected.getInt(GameCanvas.mainMenu) != i && n < 12; n++) {
                press(DOWN);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        press(FIRE);
    }

    /** Moves the highlight of form (FormFactory.getForm) onto the widget (ItemTable.getItem), then fires it. */
    public static void choose(int form, int widget) {
        final unnamed.ItemList list = canvas().forms.getForm(form);
        try {
            java.lang.reflect.Field f = unnamed.ItemList.class.getDeclaredField("items");
            f.setAccessible(true);
            final java.util.Vector items = (java.util.Vector) f.get(list);
            final Object item = canvas().widgets.getItem(widget);
            // Waits up to 10 s for the widget to appear, then makes at most 30 presses. FIRE
            // follows even if the highlight never reached it.
            waitUntil("widget " + widget + " in form " + form, new Condition() {
                public boolean holds() {
                    return items.contains(item);
                }
            });
            int at = items.indexOf(item);
            for (int i = 0; i < 30 && list.selectedIndex != at; i++) {
                press(list.selectedIndex < at ? DOWN : UP);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        press(FIRE);
    }

    /** On a tab strip: presses LEFT or RIGHT until the state shows (a press can fall between two frames). */
    public static void tab(int key, int state) {
        // At most 8 presses; waitState then fails after 10 s if the state still differs.
        for (int i = 0; i < 8 && state() != state; i++) {
            press(key);
        }
        waitState(state);
    }

    /** Hands a message the stand-in never sends to GameCanvas.handleMessage, as the socket thread would. */
    public static void inject(int id, java.util.Hashtable fields) {
        try {
            java.lang.reflect.Method handle = GameCanvas.class.getDeclaredMethod("handleMessage", int.class,
                    java.util.Hashtable.class, byte[].class);
            handle.setAccessible(true);
            // Runs on the test thread, with an empty byte array as the third argument.
            handle.invoke(canvas(), id, fields, new byte[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A message table: table(key, value, key, value, ...), the keys ints. */
    public static java.util.Hashtable table(Object... kv) {
        java.util.Hashtable t = new java.util.Hashtable();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys become Bytes, so only -128..127 keep their value: 200 is stored as -56. A key
            // that is not an Integer throws ClassCastException.
            t.put(new Byte(((Integer) kv[i]).byteValue()), kv[i + 1]);
        }
        return t;
    }

    /** The text of the dialog on top (GameCanvas.dialogs), or null when none shows. */
    public static String dialog() {
        if (!canvas().dialogs.isBusy()) {
            return null;
        }
        try {
            // getDeclaredField sees only the dialog's own class, so a text field inherited from a
            // superclass throws, wrapped in RuntimeException.
            java.lang.reflect.Field text = canvas().dialogs.top().getClass().getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(canvas().dialogs.top());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for a dialog with this text, then for the 800 ms after which a dialog takes keys. */
    public static void waitDialog(final String text) {
        waitUntil("dialog " + text + " (now " + dialog() + ")", new Condition() {
            public boolean holds() {
                return text.equals(dialog());
            }
        });
        // 900 ms gives a margin over the 800.
        pause(900);
    }

    public static void ok(Displayable form) {
        command(form, 0);
    }

    /** Command i of the chat form (MOMidlet.showChatMessageForm's own commands), else an OK command. */
    public static void command(Displayable form, int i) {
        MOMidlet midlet = (MOMidlet) MIDletBridge.getCurrentMIDlet();
        try {
            java.lang.reflect.Field f = MOMidlet.class.getDeclaredField("dynamicCommands");
            f.setAccessible(true);
            Command[] chat = (Command[]) f.get(midlet);
            // Without chat commands, i is ignored and a plain OK is sent.
            midlet.commandAction(chat != null ? chat[i] : new Command("OK", Command.OK, 0), form);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        pause(150);
    }

    /** Waits for list n of GameCanvas.lists to hold this many rows (a server reply fills it after its screen shows). */
    public static void waitCount(int list, int n) {
        waitCount(canvas().lists.getList(list), n);
    }

    public static void waitCount(final ListView view, final int n) {
        waitUntil(n + " rows (now " + view.count() + ")", new Condition() {
            public boolean holds() {
                // The count must match exactly, so more rows than n also times out.
                return view.count() == n;
            }
        });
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
                // The whole log is reread from its start on each poll, so a matching line written
                // earlier also satisfies the wait.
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
                        // Each part is searched from where the previous one started, so parts may
                        // overlap: "ab" then "b" matches the line "ab". With no parts, the first
                        // line matches.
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
        // 10 s in all, checked every 50 ms. It throws AssertionError so that JUnit reports a
        // failure.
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
