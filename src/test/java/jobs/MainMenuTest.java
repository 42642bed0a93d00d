package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import harness.MidletRunner;
import unnamed.ClipStack;

/** Job 4: each entry of the main menu (state 5) opens its screen; the last one, Exit, quits. */
@RunWith(MidletRunner.class)
public class MainMenuTest {
    static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number.
            n += t.getName().startsWith("Timer-") ? 1 : 0;
        }
        return n;
    }

    /** The depth of the clip stack between two frames (read on the thread that paints). */
    static int clipDepth() throws Exception {
        final Field top = ClipStack.class.getDeclaredField("top");
        top.setAccessible(true);
        // -1 means the runnable has not run yet. The wait below spins until it has written the
        // depth.
        final int[] depth = {-1};
        // callSerially runs on the UI thread after any pending paint, so the depth is read between
        // two frames.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    // top is static, hence null.
                    depth[0] = top.getInt(null);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        waitUntil("a frame", new Condition() {
            public boolean holds() {
                return depth[0] >= 0;
            }
        });
        return depth[0];
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        waitState(1);
        // Count before login, so only timers added from here on show up.
        int timers = timerThreads(); // those the tab strips started with
        login("mole", "dig");
        waitState(5);
        assertEquals(timers, timerThreads()); // the tabs message 3 and 12 add start no more
        // '#' chooses in a menu; pressed on the chat screen, where no menu reads it, it must not choose on return
        press(FIRE);
        waitState(32);
        press('#');
        canvas().navigator.perform(21);
        waitState(5);
        // Give a stray '#' time to choose an entry before checking that the menu is still up.
        pause(500);
        assertEquals(5, state());
        // Chat, Play, Profile, Friends, Search, Rooms, News (its first section tab), Settings, Feedback
        int[] screens = {32, 21, 41, 34, 11, 36, -1, 55, 54};
        for (int i = 0; i < screens.length; i++) {
            press(FIRE);
            final int screen = screens[i];
            waitUntil("screen " + screen + " (now " + state() + ")", new Condition() {
                public boolean holds() { // news: the state of the section tab message 14 added (ids from 1000)
                    return screen == -1 ? state() >= 1000 && state() == canvas().tabStrips.getTabStrip(6).getSelectedId()
                            : state() == screen;
                }
            });
            if (screen == 55) { // Settings: a strip of one tab, painted frame after frame
                pause(300);
                // Every clip pushed while painting has been popped again.
                assertEquals(0, clipDepth());
            }
            // back to the menu with the command several of these screens' Back keys run (21); Rooms has no Back
            canvas().navigator.perform(21);
            waitState(5);
            // The screens array is in the menu's order, one DOWN per entry.
            press(DOWN);
        }
        // These requests went out while the screens above were opened.
        waitLog("<- 6 {0:1001}");
        waitLog("<- 100 {}");
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        press(FIRE); // Exit
        waitUntil("the MIDlet destroyed", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
