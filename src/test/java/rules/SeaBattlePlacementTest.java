package rules;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import Games.SeaBattle.SeaBattle;
import Main.BoardGame;
import harness.MidletRunner;
import unnamed.KeyFlags;

/**
 * Sea Battle's placement rules, through the real game in its PLACEMENT state with its own keys (run() with KeyFlags
 * flags; the game loop is paused so that the test alone feeds them): fire places the random fleet, the left soft key
 * starts manual placement, where the arrows move the ship, the right soft key turns it and fire sets it down.
 */
@RunWith(MidletRunner.class)
public class SeaBattlePlacementTest {
    /**
     * These codes and press(int, int) shadow the statically imported Phone keys within this class.
     */
    private static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, FIRE = 4, TURN = 5, MANUAL = 6;
    private SeaBattle game;

    @Before
    public void start() {
        waitState(1);
        canvas().togglePause();
        pause(200);
        game = (SeaBattle) BoardGame.switchGame(3, false);
    }

    private void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            // Exactly one flag is set per run and all others are cleared, so no key stays held
            // from the previous step.
            KeyFlags.up = key == UP;
            KeyFlags.down = key == DOWN;
            KeyFlags.left = key == LEFT;
            KeyFlags.right = key == RIGHT;
            KeyFlags.fire = key == FIRE;
            KeyFlags.rightSoftKey = key == TURN;
            KeyFlags.leftSoftKey = key == MANUAL;
            game.run();
        }
    }

    private byte[][] board() throws Exception {
        Field f = SeaBattle.class.getDeclaredField("ownBoard");
        f.setAccessible(true);
        return (byte[][]) f.get(game);
    }

    private int shipCells() throws Exception {
        int n = 0;
        for (byte[] row : board()) {
            for (byte cell : row) {
                // A cell value of 0 is a ship cell.
                n += cell == 0 ? 1 : 0;
            }
        }
        return n;
    }

    /** Moves the next ship to the top left, then col right and row down (the board keeps it in), and sets it down. */
    private boolean place(int col, int row, boolean vertical) throws Exception {
        // Success is judged by the ship-cell count rising.
        int before = shipCells();
        // The ship is turned before it is moved, so the board keeps the turned shape inside.
        press(TURN, vertical ? 1 : 0);
        // Nine presses left and up reach the corner from anywhere on the 10x10 board.
        press(LEFT, 9);
        press(UP, 9);
        press(RIGHT, col);
        press(DOWN, row);
        press(FIRE, 1);
        boolean placed = shipCells() > before;
        // A refused vertical ship is turned back, so the next ship starts unturned.
        press(TURN, vertical && !placed ? 1 : 0);
        return placed;
    }

    @Test
    public void shipsPlacedByHandStayOnTheBoardAndNeverTouch() throws Exception {
        press(MANUAL, 1);
        // Pushed to col 9, the 4-cell ship stops at cols 6..9.
        assertTrue(place(9, 9, false)); // the 4 goes no further than (6..9, 9)
        assertFalse(place(3, 8, false)); // (3..5, 8) touches it at a corner
        assertTrue(place(0, 9, true)); // the 3 goes no lower than (0, 7..9)
        assertFalse(place(1, 4, true)); // (1, 4..6) touches it at a corner
        assertTrue(place(0, 4, false));
        assertTrue(place(0, 0, false));
        assertTrue(place(0, 2, false));
        assertTrue(place(4, 0, false));
        assertTrue(place(4, 2, false));
        assertTrue(place(6, 4, false));
        assertTrue(place(4, 6, false));
        assertTrue(place(8, 2, false));
        String[] expected = {"##..##....", "..........", "##..#...#.", "..........", "###...#...",
            "..........", "....#.....", "#.........", "#.........", "#.....####"};
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 10; c++) {
                assertEquals("cell " + c + "," + r, expected[r].charAt(c) == '#', board()[r][c] == 0);
            }
        }
        // The tenth ship placed ends placement with state 0.
        assertEquals(0, game.state); // the tenth ship starts the game
    }

    @Test
    public void theRandomFleetIsFourThreeThreeTwoTwoTwoAndFourSinglesApart() throws Exception {
        // Each FIRE places a new random fleet; twenty of them are checked.
        for (int n = 0; n < 20; n++) {
            press(FIRE, 1);
            byte[][] b = board();
            boolean[][] seen = new boolean[10][10];
            int[] sizes = new int[10];
            int ships = 0;
            for (int r = 0; r < 10; r++) {
                for (int c = 0; c < 10; c++) {
                    if (b[r][c] == 0 && !seen[r][c]) {
                        // This fails before an eleventh ship could overrun sizes.
                        assertTrue("more than ten ships", ships < 10);
                        sizes[ships++] = straightShip(b, seen, r, c);
                    }
                }
            }
            Arrays.sort(sizes);
            assertArrayEquals(new int[] {1, 1, 1, 1, 2, 2, 2, 3, 3, 4}, sizes);
        }
    }

    /** Marks the ship at (r, c) with every cell touching it, even at a corner; fails unless it is a straight line. */
    private static int straightShip(byte[][] b, boolean[][] seen, int r, int c) {
        // Holds min row, min col, max row, max col.
        int[] box = {r, c, r, c};
        int cells = mark(b, seen, r, c, box);
        assertTrue("bent or touching ships at " + c + "," + r, box[0] == box[2] || box[1] == box[3]);
        // A single row or column whose cell count fills its box is a straight ship with no gaps.
        // Ships touching even at a corner would join in the flood and fail here.
        assertEquals(cells, (box[2] - box[0] + 1) * (box[3] - box[1] + 1));
        return cells;
    }

    private static int mark(byte[][] b, boolean[][] seen, int r, int c, int[] box) {
        if (r < 0 || r > 9 || c < 0 || c > 9 || seen[r][c] || b[r][c] != 0) {
            return 0;
        }
        seen[r][c] = true;
        box[0] = Math.min(box[0], r);
        box[1] = Math.min(box[1], c);
        box[2] = Math.max(box[2], r);
        box[3] = Math.max(box[3], c);
        int n = 1;
        // Visits all eight neighbours; the cell itself is already seen and adds 0.
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                n += mark(b, seen, r + dr, c + dc, box);
            }
        }
        return n;
    }
}
