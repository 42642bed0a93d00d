/*
 * Plays Reversi on the client against a raw second client at a kind 6 table. Fire on a disc shows
 * a refusal text, while two taps on cell (7,7) send move 36 for (7,7). The raw client then answers
 * with a move and gives up (42). The test waits for the board values and the win dialog, then
 * checks that the game state is 1.
 */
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

/** Job 13: Reversi against a second client: a cell the server did not mark playable (2) is refused; taps play one that is. */
@RunWith(MidletRunner.class)
public class ReversiTest {
    @Test
    public void onlyPlayableCellsTakeAMove() throws Exception {
        RawClient bob = open("rita", 6);
        waitDialog();
        press(FIRE);
        press(FIRE); // the cursor starts on (4,4), a disc
        assertEquals(((String[]) field(GameCanvas.game, "gameTexts"))[4], waitDialog());
        press(FIRE);
        SmoothScroller view = (SmoothScroller) field(GameCanvas.game, "viewport");
        for (int i = 0; i < 2; i++) {
            tapCell(7 * 8 + 7, view.getOffsetX(), view.getOffsetY()); // cell (7,7): select, then fire (d-pad centre)
        }
        waitLog("rita(", "<- 36 {0:6b, 1:{0:0b, 1:{0:7b, 1:7b}}}");
        // The earlier refused fire on (4,4) must not have sent a move.
        assertNull(findLog("rita(", "<- 36 {0:6b, 1:{0:0b, 1:{0:4b, 1:4b}}}"));
        // Waits for the update (48) of the own move, so the reply follows it.
        bob.await(48);
        move(bob, 0, t(0, b(2), 1, b(3)));
        bob.await(48);
        final byte[][] board = (byte[][]) field(GameCanvas.game, "board");
        waitUntil("both discs, and playable cells again", new Condition() {
            public boolean holds() {
                // 1 is the own disc and 0 the other's; cell (0,0) reads 2 once it counts as
                // playable again.
                return board[7][7] == 1 && board[2][3] == 0 && board[0][0] == 2;
            }
        });
        bob.send(42, t());
        waitUntil("50's dialog", new Condition() {
            public boolean holds() {
                return (Resources.texts[71] + Resources.texts[91]).equals(dialog());
            }
        });
        assertEquals(1, GameCanvas.game.state);
    }
}
