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

/** Job 17: Backgammon against a second client: the board from 47, two steps collected (MoveList) and sent (36), both moves shown. */
@RunWith(MidletRunner.class)
public class BackGammonTest {
    /** Taps a point of the bottom row (1..12). */
    private static void tapPoint(int point) throws Exception {
        // Points 1..6 map to regions 26..21 and points 7..12 to 19..14, so point 8 taps region 18
        // and point 3 taps 24; no point maps to 20.
        tapCell(14 + (point > 6 ? 12 - point : 13 - point), 0, 0);
    }

    @Test
    public void stepsAreCollectedAndSent() throws Exception {
        RawClient bob = open("bea", 4);
        waitDialog();
        press(FIRE);
        byte[] board = (byte[]) field(GameCanvas.game, "board");
        assertEquals(3, board[7]); // point 8: three of mine
        assertEquals(-5, board[18]); // point 19: five of the other's
        byte[] dice = (byte[]) field(GameCanvas.game, "dice");
        tapPoint(8);
        // 8 minus a die of 1..6 lands on 2..7, so every target stays in the bottom row that
        // tapPoint handles.
        tapPoint(8 - dice[0]);
        tapPoint(8);
        tapPoint(8 - dice[1]); // both dice used: the steps go out
        if (dice[0] == dice[1]) {
            tapCell(13, 0, 0); // doubles leave two dice: a tap on the dice sends the steps made
        }
        waitLog("bea(", "<- 36 {0:4b, 1:{0:0b, 1:{0:bytes[4](8 " + (8 - dice[0]) + " 8 " + (8 - dice[1]) + ")}}}");
        Hashtable update = (Hashtable) bob.await(48).get(b(1));
        // The other moves with the first of its own dice, read from the update's field 2.
        byte die = ((byte[]) update.get(b(2)))[0];
        move(bob, 0, t(0, new byte[] {8, (byte) (8 - die)})); // the other's point 8 is my point 17
        waitUntil("both moves on the board", new Condition() {
            public boolean holds() {
                byte[] now = (byte[]) field(GameCanvas.game, "board"); // each update brings a new board
                // now[7] is 1 because two of the three men have left point 8.
                return now[7] == 1 && now[16] == -2;
            }
        });
    }
}
