package jobs;

import static harness.Phone.*;
import static jobs.GameTable.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameCanvas;
import Main.Resources;
import harness.MidletRunner;
import harness.RawClient;

/**
 * Job 14: Checkers against a second client: a move goes out as a path (36), the other's comes in (48); a draw offer
 * (1002, 1001: move kind 3) reaches the other (48 type 3), whose acceptance (kind 4 {0:true}) ends the game in a draw.
 */
@RunWith(MidletRunner.class)
public class CheckersTest {
    @Test
    public void aMoveEachThenADraw() throws Exception {
        RawClient bob = open("cora", 9);
        waitDialog();
        press(FIRE);
        press(UP); // the cursor starts at (0,0); up is towards the other side
        press(UP);
        press(FIRE); // the man on (0,2)
        press(UP);
        press(RIGHT);
        press(FIRE); // to (1,3)
        waitLog("cora(", "<- 36 {0:9b, 1:{0:0b, 1:{0:bytes[4](0 2 1 3)}}}");
        // The other learns of the move as kind 0, the same kind the path went out with.
        assertEquals(b(0), bob.await(48).get(b(0)));
        // The board is turned for the other side, x to 7 - x and y to 7 - y: (6,2) is (1,5) and
        // (7,3) is (0,4).
        move(bob, 0, t(0, new byte[] {6, 2, 7, 3})); // the other sees the board turned: (1,5) to (0,4)
        // This takes the 48 for the other's own move, so the await(48) after the draw offer reads
        // the offer.
        bob.await(48);
        waitUntil("both moves on the board", new Condition() {
            public boolean holds() {
                byte[][] board = (byte[][]) field(GameCanvas.game, "board"); // each 48 brings a new board
                return board[3][1] == 0 && board[2][0] == 1 && board[4][0] == 2 && board[5][1] == 1;
            }
        });
        press(SOFT_RIGHT); // the game menu (54); its last entry offers a draw (1002)
        // Up from the first entry wraps to the last one.
        press(UP);
        press(FIRE);
        assertEquals(((String[]) field(GameCanvas.game, "gameTexts"))[10], waitDialog());
        press(SOFT_LEFT); // confirm (1001)
        waitLog("cora(", "<- 36 {0:9b, 1:{0:3b, 1:{}}}");
        assertEquals(b(3), bob.await(48).get(b(0)));
        move(bob, 4, t(0, true)); // accepted (1004)
        waitUntil("50's dialog", new Condition() {
            public boolean holds() {
                return (Resources.texts[73] + Resources.texts[91]).equals(dialog());
            }
        });
        // After the accepted draw the game is back in state 1.
        assertEquals(1, GameCanvas.game.state);
    }
}
