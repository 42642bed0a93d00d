package jobs;

import static harness.Phone.*;
import static jobs.GameTable.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameCanvas;
import harness.MidletRunner;
import harness.RawClient;

/** Job 16: Racing against a second client: the track arrives (48 type 2), one of the nine cells moves the car, the other's move shows. */
@RunWith(MidletRunner.class)
public class RacingTest {
    /** The last point of a player's trail, in grid cells (the trail keeps them times 10, Racing.gridScale). */
    private static String last(int player) {
        // A player with no trail yet, or an empty one, gives "none".
        Object trail = ((Hashtable) field(GameCanvas.game, "trails")).get(new Integer(player));
        int n = trail == null ? 0 : ((Integer) field(trail, "count")).intValue();
        // The trail keeps cells times 10, so an x of 185 reads as 18.
        return n == 0 ? "none" : ((short[]) field(trail, "xs"))[n - 1] / 10 + "," + ((short[]) field(trail, "ys"))[n - 1] / 10;
    }

    private static void waitLast(final int player, final String cell) {
        // The "now" part is computed once, when the wait starts, not at its timeout.
        waitUntil("player " + player + " at " + cell + " (now " + last(player) + ")", new Condition() {
            public boolean holds() {
                return cell.equals(last(player));
            }
        });
    }

    @Test
    public void theCarsMoveOnTheTrack() throws Exception {
        RawClient bob = open("raya", 5);
        // players[0] is the own car, moved by the keys. players[1] is bob's.
        int[] players = (int[]) field(GameCanvas.game, "playerIds");
        waitLast(players[0], "18,5"); // the start cells of the stand-in's track
        waitLast(players[1], "18,7");
        assertEquals(0, GameCanvas.game.state);
        pause(1000); // the camera glides to the car; until the car is in view the arrows scroll the map
        press(RIGHT); // of the nine cells around the car, the right one
        press(FIRE);
        // 19b,5b is the cell one right of the start 18,5.
        waitLog("raya(", "<- 36 {0:5b, 1:{0:0b, 1:{0:19b, 1:5b}}}");
        waitLast(players[0], "19,5");
        move(bob, 0, t(0, b(17), 1, b(8)));
        waitLast(players[1], "17,8");
    }
}
