package jobs;

import static harness.Phone.*;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import Main.GameCanvas;
import Main.GameType;
import harness.RawClient;
import unnamed.Point;

/** How the game job tests start: the phone's user and a second client (RawClient) at one table of the stand-in. */
final class GameTable {
    private GameTable() {
    }

    /** Logs in through the UI, Play (main menu) -> game list (21) -> this type -> lobby (57). */
    static void choose(String me, int type) {
        login(me, "pw");
        waitState(5);
        press(DOWN);
        press(FIRE);
        waitState(21);
        // The loop ends only when an entry of this type is selected. With no such type in the list
        // it keeps pressing.
        while (((GameType) canvas().lists.getList(0).getSelected()).type != type) {
            press(DOWN);
        }
        press(FIRE);
        waitState(57);
    }

    /** Quick game (request 30); the second client asks for the same type, is offered the table (58), takes it (56). */
    static RawClient open(String me, int type) throws Exception {
        choose(me, type);
        press(FIRE);
        // "b" marks a Byte in the log, so type 4 shows as "3:4b".
        waitLog(me, "<- 30 ", "3:" + type + "b");
        RawClient other = new RawClient();
        // The second client's name is the first with a "2" appended, e.g. "bea2".
        other.login(me + "2", "pw");
        other.send(30, t(3, b(type)));
        // Field 0 of the offer (58) names the table, and 56 takes it with true.
        other.send(56, t(0, other.await(58).get(b(0)), 1, true));
        // Wait for 47 on the second client before the phone's state 28, so that both have the
        // board.
        other.await(47);
        waitState(28);
        return other;
    }

    /** Waits for a dialog (GameCanvas.dialogs) and returns its text. */
    static String waitDialog() {
        waitUntil("a dialog", new Condition() {
            public boolean holds() {
                return dialog() != null;
            }
        });
        return dialog();
    }

    /** The second client's move: request 36 {1: {0: kind, 1: data}}. */
    static void move(RawClient c, int kind, Hashtable data) throws Exception {
        c.send(36, t(1, t(0, b(kind), 1, data)));
    }

    static Byte b(int v) {
        return new Byte((byte) v);
    }

    /** A table: key, value, key, value... */
    static Hashtable t(Object... kv) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys become Bytes so that lookups with b(k) find them: t(0, x) gives {Byte 0: x}. An
            // odd count of arguments throws on kv[i + 1].
            h.put(b(((Number) kv[i]).intValue()), kv[i + 1]);
        }
        return h;
    }

    /** A private field of an object, e.g. of the running game (GameCanvas.game): its board, cursor... */
    static Object field(Object o, String name) {
        // Walk up the superclasses. The loop ends only by returning the value or throwing.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // Past Object there is nowhere left to look.
                if (c.getSuperclass() == null) {
                    throw new RuntimeException(e);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps the middle of the game's cell region (BoardGame.touchRegions, index), less the view's scroll offset. */
    static void tapCell(int index, int offX, int offY) throws Exception {
        Object region = null;
        while (region == null) { // each paint empties and refills the regions
            try {
                region = ((Vector) field(GameCanvas.game, "touchRegions")).elementAt(index);
            } catch (ArrayIndexOutOfBoundsException e) {
                pause(20);
            }
        }
        Point a = (Point) field(region, "topLeft");
        Point z = (Point) field(region, "bottomRight");
        // The middle of the region: corners at x 10 and 30 give 20, less the scroll offset.
        tap((a.getX() + z.getX()) / 2 - offX, (a.getY() + z.getY()) / 2 - offY);
    }
}
