package jobs;

import static harness.Phone.*;
import static jobs.GameTable.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import Games.Common.Classes.SmoothScroller;
import Main.GameCanvas;
import Main.Resources;
import harness.MidletRunner;
import harness.RawClient;

/** Job 12: Rendzu on 15x15 against a second client: keys, then two taps on a cell (select, fire); the other's stone; giving up. */
@RunWith(MidletRunner.class)
public class RendzuTest {
    @Test
    public void stonesGoBothWaysAndTheGameEnds() throws Exception {
        RawClient bob = open("rena", 2);
        // The opening dialog is dismissed before keys can move the cursor.
        waitDialog();
        press(FIRE);
        press(RIGHT); // the cursor starts at (5,5)
        press(FIRE);
        // One RIGHT from (5,5) gives 6b,5b.
        waitLog("rena(", "<- 36 {0:2b, 1:{0:0b, 1:{0:6b, 1:5b}}}");
        bob.await(48);
        move(bob, 0, t(0, b(7), 1, b(7)));
        bob.await(48);
        final byte[][] board = (byte[][]) field(GameCanvas.game, "board");
        waitUntil("both stones", new Condition() {
            public boolean holds() {
                // Indexed [x][y]: the own stone at column 6, row 5 is board[6][5]. 1 marks the own
                // stone and 0 the other's.
                return board[6][5] == 1 && board[7][7] == 0;
            }
        });
        pause(1000); // the view has moved to the other's stone
        SmoothScroller view = (SmoothScroller) field(GameCanvas.game, "view");
        for (int i = 0; i < 2; i++) {
            // 10 * 15 + 10 is the index of (10,10) on the 15-wide board. The tap uses the offsets
            // read after the view has settled.
            tapCell(10 * 15 + 10, view.getOffsetX(), view.getOffsetY()); // cell (10,10): select, then fire (d-pad centre)
        }
        waitLog("rena(", "<- 36 {0:2b, 1:{0:0b, 1:{0:10b, 1:10b}}}");
        // A 42 from bob ends the game with the dialog of texts 71 and 91, and state 1.
        bob.send(42, t());
        waitUntil("50's dialog", new Condition() {
            public boolean holds() {
                return (Resources.texts[71] + Resources.texts[91]).equals(dialog());
            }
        });
        assertEquals(1, GameCanvas.game.state);
    }
}
