package jobs;

import static harness.Phone.*;
import static jobs.GameTable.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameCanvas;
import harness.MidletRunner;
import harness.RawClient;

/** Job 15: Sea Battle against a second client: a random fleet goes out (36 kind 2); shots come back as sunk, hit, miss (48). */
@RunWith(MidletRunner.class)
public class SeaBattleTest {
    private static byte[][] board(String name) throws Exception {
        return (byte[][]) field(GameCanvas.game, name);
    }

    /**
     * The cell is read as enemy[row][col]. The marks are 1 miss, 3 hit and 4 sunk.
     */
    private static void shot(final int col, final int row, final int mark) throws Exception {
        press(FIRE);
        waitLog("sina(", "<- 36 {0:3b, 1:{0:0b, 1:{0:" + col + "b, 1:" + row + "b}}}");
        final byte[][] enemy = board("enemyBoard");
        waitUntil("mark " + mark + " at " + col + "," + row, new Condition() {
            public boolean holds() {
                return enemy[row][col] == mark;
            }
        });
    }

    @Test
    public void aFleetGoesOutAndShotsComeBack() throws Exception {
        RawClient bob = open("sina", 3);
        // A 10 by 10 fleet: -1 is water and the 20 listed cells are ship.
        byte[] fleet = new byte[100];
        java.util.Arrays.fill(fleet, (byte) -1);
        for (int i : new int[] {0, 1, 2, 3, 20, 21, 22, 26, 27, 28, 40, 41, 46, 47, 60, 61, 66, 89, 90, 93}) {
            fleet[i] = 0; // row * 10 + col
        }
        move(bob, 2, t(0, fleet));
        // Another random fleet keeps 20 ship cells, counted as 0 on ownBoard.
        press(FIRE); // another random fleet
        int ships = 0;
        for (byte[] row : board("ownBoard")) {
            for (byte cell : row) {
                ships += cell == 0 ? 1 : 0;
            }
        }
        assertEquals(20, ships);
        press(SOFT_RIGHT); // start: the fleet goes out; both fleets are in, 48 type 3
        // The own fleet goes out as all 100 cells.
        waitLog("sina(", "<- 36 {0:3b, 1:{0:2b, 1:{0:bytes[100](");
        bob.await(48);
        press(FIRE); // from the own board to the other's; the cursor is on (6,6)
        shot(6, 6, 4); // sunk
        press(UP);
        press(UP);
        // Two UPs move the cursor from row 6 to row 4, same column.
        shot(6, 4, 3); // hit
        press(UP);
        shot(6, 3, 1); // miss: the other's turn
        move(bob, 0, t(0, b(0), 1, b(0)));
        final byte[][] own = board("ownBoard");
        waitUntil("the other's shot on the own board", new Condition() {
            public boolean holds() {
                // Any of miss, hit or sunk shows the shot has landed.
                return own[0][0] == 1 || own[0][0] == 3 || own[0][0] == 4;
            }
        });
    }
}
