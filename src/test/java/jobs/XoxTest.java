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

/** Job 11: Xox against a second client: keys and a tap move and fire (36), 48 shows both marks; game end by 49 and 50. */
@RunWith(MidletRunner.class)
public class XoxTest {
    @Test
    public void marksGoBothWaysAndTheGameEnds() throws Exception {
        RawClient bob = open("xena", 1);
        waitDialog(); // who plays which mark
        press(FIRE);
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        // The own move goes out as 36 with field 1 holding {0:1, 1:1}.
        waitLog("xena(", "<- 36 {0:1b, 1:{0:0b, 1:{0:1b, 1:1b}}}");
        bob.await(48);
        move(bob, 0, t(0, b(0), 1, b(2)));
        bob.await(48);
        // The live board array is read once. The Condition sees later changes because it reads the
        // same array.
        final byte[][] board = (byte[][]) field(GameCanvas.game, "board");
        waitUntil("both marks", new Condition() {
            public boolean holds() {
                // Field 0 of a move is the first index and field 1 the second: the own {0:1, 1:1}
                // gives board[1][1] = 1, and the other player's {0:0, 1:2} gives board[0][2] = 0.
                return board[1][1] == 1 && board[0][2] == 0;
            }
        });
        tapCell(8, 0, 0); // cell (2,2)
        waitLog("xena(", "<- 36 {0:1b, 1:{0:0b, 1:{0:2b, 1:2b}}}");
        bob.await(48);
        bob.close(); // the other player drops out: 49, and the client asks to play again
        waitUntil("49's dialog", new Condition() {
            public boolean holds() {
                // Only the end is fixed; the start of the text varies.
                return String.valueOf(dialog()).endsWith("is over." + Resources.texts[75]);
            }
        });
        press(FIRE); // Yes (44): request 30 again; a new opponent takes the table
        waitLog("xena(", "<- 30 {0:true");
        bob = new RawClient();
        bob.login("xena3", "pw");
        bob.send(30, t(3, b(1)));
        // 56 must wait for 58, because its field 0 is copied from 58's field 0.
        bob.send(56, t(0, bob.await(58).get(b(0)), 1, true));
        bob.await(47);
        waitDialog();
        press(FIRE);
        press(SOFT_RIGHT); // the new game's menu (54): Profile of the other player, Send message and Chat again
        assertEquals(3, unnamed.Menu.getCurrent().getItemCount());
        press(SOFT_LEFT);
        bob.send(42, t()); // gives up: 50 (won) with the final update (type 1)
        waitUntil("50's dialog", new Condition() {
            public boolean holds() {
                return (Resources.texts[71] + Resources.texts[91]).equals(dialog());
            }
        });
        // State 1 once the game is won.
        assertEquals(1, GameCanvas.game.state);
        press(FIRE);
        press(FIRE); // the game over screen asks to play again
        assertEquals(Resources.texts[75], dialog());
        press(SOFT_LEFT); // No (43): leaves the table
        waitState(57);
        waitLog("xena(", "<- 42");
    }
}
