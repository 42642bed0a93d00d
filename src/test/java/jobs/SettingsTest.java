package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import harness.RawClient;
import unnamed.GameRecordStore;

/**
 * Job 21: leaving the games form (state 53) sends the games played (request 69) and stores them in RMS, read back at
 * start-up; the alert choice for chat messages (form 20, state 55) decides whether a room line vibrates (notifyEvent).
 * Request 67 (the room search settings) is in ShopTest; request 164 has no screen (form 14 is shown nowhere).
 */
@RunWith(MidletRunner.class)
public class SettingsTest {
    /**
     * Static, so the anonymous handler can count into it.
     */
    static int vibrations = 0;

    /** FIRE on the alert selector for chat messages (widget 70) until it shows the value. */
    static void choose(final int value) {
        final unnamed.SelectorItem alert = (unnamed.SelectorItem) canvas().widgets.getItem(70);
        // At most 4 presses, and the assertion fails if the value never shows.
        for (int i = 0; i < 4 && alert.getSelectedValue() != value; i++) {
            press(FIRE);
        }
        assertEquals(value, alert.getSelectedValue());
    }

    @Test
    public void gamesAndAlerts() throws Exception {
        login("tuner", "pw");
        menu(2); // Profile; its last tab is My games (state 53)
        tab(RIGHT, 53);
        // 14 selected games means Xox is still on. Up to 3 presses until the count changes.
        for (int i = 0; i < 3 && canvas().getSelectedGames().length == 14; i++) {
            press(FIRE); // Xox off
        }
        tab(LEFT, 43); // leaving state 53 saves the choice
        // Twelve bytes, six pairs of game and flag, without Xox.
        waitLog("tuner(1001) <- 69 {1:bytes[12](2 1 3 1 4 1 5 1 6 1 9 1)}");
        // Reading RMS back shows the mask was stored, not just sent.
        canvas().settings.loadMask(GameRecordStore.SECTION_SELECTED_GAMES); // as start-up does
        assertArrayEquals(new byte[] {2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 9, 1}, canvas().myGames);
        waitDialog("Settings saved (1 values).");
        press(SOFT_RIGHT);
        tab(LEFT, 42); // the ratings list, whose Back leaves the profile
        press(SOFT_LEFT);

        // count Display.vibrate: it calls the emulator's DeviceFactory.getDevice().vibrate (the system loader's copy)
        ClassLoader system = ClassLoader.getSystemClassLoader();
        Class factory = system.loadClass("org.microemu.device.DeviceFactory");
        Class type = system.loadClass("org.microemu.device.Device");
        final Object device = factory.getMethod("getDevice").invoke(null);
        // Every call goes on to the original device. Only vibrate is counted. It is set through
        // the system loader's class, which the emulator calls.
        factory.getMethod("setDevice", type).invoke(null, Proxy.newProxyInstance(system, new Class[] {type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            vibrations++;
                        }
                        return m.invoke(device, args);
                    }
                }));
        menu(7); // Settings: the alerts (state 55)
        waitState(55);
        press(DOWN);
        press(DOWN);
        choose(2); // chat message (selector 70): off -> vibrate
        RawClient other = new RawClient();
        other.login("talker", "pw");
        other.send(101, table(0, "one"));
        // Exactly one: the line "one" arriving with the vibrate alert.
        waitUntil("a vibration", new Condition() {
            public boolean holds() {
                return vibrations == 1;
            }
        });
        choose(1); // vibrate -> sound only
        other.send(101, table(0, "two"));
        waitLog("tuner(1001) -> 109", "\"two\"");
        // The pause after the line is logged gives any vibration time to happen, yet the count
        // stays 1.
        pause(300);
        assertEquals(1, vibrations);

        // a device without the supports.mixing property starts with its sound off, and a line still shows
        System.clearProperty("supports.mixing");
        // Cleared so that loadSounds builds them afresh.
        Main.Resources.sounds = null;
        Main.Resources.loadSounds(); // as start-up does
        int lines = canvas().publicChat.count();
        other.send(101, table(0, "three"));
        waitLog("tuner(1001) -> 109", "\"three\"");
        pause(300);
        assertEquals(lines + 1, canvas().publicChat.count());
    }
}
